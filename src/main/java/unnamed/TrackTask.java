/*
 * Sends a flag value for one device through tracklq. createCall builds a body map whose only key
 * is flag, which is sent as 0 if setFlag is never called; the device ID is passed separately.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import java.util.HashMap;

import us.quarevel.client.net.result.CommonResult;

public class TrackTask extends ApiRequest<CommonResult> {
    private int flag;
    private String deviceId;

    public TrackTask(Context context) {
        super(context);
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    protected Observable<CommonResult> createCall() throws Exception {
        HashMap<String, Object> arg = new HashMap<>();
        arg.put("flag", flag);
        return ApiClientProvider.getApiService().tracklq(deviceId, arg);
    }
}
