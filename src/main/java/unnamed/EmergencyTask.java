/*
 * Sends an emergency status for one terminal. setStatus and setTerminalId fill the fields, and
 * createCall packs them into a map for setEmergency.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import java.util.HashMap;

import us.quarevel.client.net.result.CommonResult;

public class EmergencyTask extends ApiRequest<CommonResult> {
    private int status;
    private int openGps = -1;
    private String terminalId;

    public EmergencyTask(Context context) {
        super(context);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    @Override
    protected Observable<CommonResult> createCall() throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("status", status);
        // openGps starts at -1, which marks it as unset. Only other values add the open_gps key,
        // so by default the body holds just status.
        if (openGps != -1) {
            map.put("open_gps", openGps);
        }
        return ApiClientProvider.getApiService().setEmergency(terminalId, map);
    }
}
