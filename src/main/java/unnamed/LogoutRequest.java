/*
 * Calls the logout endpoint with no parameters and gets back a CommonResult, which ApiRequest
 * checks for status 200.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import us.quarevel.client.net.result.CommonResult;

public class LogoutRequest extends ApiRequest<CommonResult> {
    public LogoutRequest(Context context) {
        super(context);
    }

    @Override
    protected Observable<CommonResult> createCall() throws Exception {
        return ApiClientProvider.getApiService().logout();
    }
}
