/*
 * Sends a caller-built map of notification settings to the modify-notifications endpoint and gets
 * back a CommonResult. The map is read when createCall runs, so it must be set before execute.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import java.util.HashMap;

import us.quarevel.client.net.result.CommonResult;

public class ModifyNotificationsRequest extends ApiRequest<CommonResult> {
    private HashMap<String, Object> params;

    public ModifyNotificationsRequest(Context context) {
        super(context);
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    @Override
    protected Observable<CommonResult> createCall() throws Exception {
        return ApiClientProvider.getApiService().modifyNotifications(params);
    }
}
