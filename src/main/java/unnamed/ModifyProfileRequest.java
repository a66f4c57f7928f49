/*
 * Sends a map of profile settings to the server. Once the server answers with status 200, the same
 * settings are copied into the local terminal store and settings store.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import java.util.HashMap;

import us.quarevel.client.net.result.CommonResult;

public class ModifyProfileRequest extends ApiRequest<CommonResult> {
    private HashMap<String, Object> params;

    public ModifyProfileRequest(Context context) {
        super(context);
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    // store the saved settings locally
    @Override
    protected void onData(CommonResult commonResult) throws Throwable {
        super.onData(commonResult);
        // The values come from the map that was sent, not from the response. units, time_format
        // and date_format must be Integer and timezone_city a String. A missing numeric key throws
        // on unboxing, and ResultObserver then reports onError even though the server has already
        // saved the settings.
        TerminalStore terminalStore = TerminalStoreProvider.getInstance(context);

        terminalStore.setUnits(((Integer)params.get("units")).intValue());
        terminalStore.setTimezoneCity((String)params.get("timezone_city"));
        terminalStore.setTimeFormat(((Integer)params.get("time_format")).intValue());
        SettingsStore.setDateFormat(((Integer)params.get("date_format")).intValue());

    }

    @Override
    protected Observable<CommonResult> createCall() throws Exception {
        return ApiClientProvider.getApiService().modifyProfile(params);
    }
}
