/*
 * Sends a map of sensor data for one device. The setters fill the device ID and the map, and
 * createCall passes both to updateSensorData.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import java.util.HashMap;

import us.quarevel.client.net.result.CommonResult;

public class SensorUpdateTask extends ApiRequest<CommonResult> {
    private String deviceId;
    private HashMap<String, Object> sensorData;

    public SensorUpdateTask(Context context) {
        super(context);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Keeps the caller's map itself, not a copy, so changes made to it before createCall appear in
     * the request.
     */
    public void setSensorData(HashMap<String, Object> sensorData) {
        this.sensorData = sensorData;
    }

    @Override
    protected Observable<CommonResult> createCall() throws Exception {
        return ApiClientProvider.getApiService().updateSensorData(deviceId, sensorData);
    }
}
