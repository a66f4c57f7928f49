/*
 * Registers a username through the API service. setUsername must run before createCall, which
 * passes the field straight to register and sends null if it was never set.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import us.quarevel.client.net.result.CommonResult;

public class RegisterTask extends ApiRequest<CommonResult> {
    private String username;

    public RegisterTask(Context context) {
        super(context);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    protected Observable<CommonResult> createCall() throws Exception {
        return ApiClientProvider.getApiService().register(username);
    }
}
