/*
 * Fetches sensor data for one device id. It extends the raw ApiRequest, so callbacks receive the
 * CommonResult typed as Object.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import us.quarevel.client.net.result.CommonResult;

public class FetchSensorDataRequest extends ApiRequest {
    private String deviceId;

    public FetchSensorDataRequest(Context context) {
        super(context);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    protected Observable<CommonResult> createCall() throws Exception {
        return ApiClientProvider.getApiService().fetchSensorData(deviceId);
    }
}
