/*
 * Sends a new email together with the password to the modify-login-account endpoint, keyed email
 * and password, and gets back a CommonResult.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import java.util.HashMap;

import us.quarevel.client.net.result.CommonResult;

public class ModifyLoginAccountRequest extends ApiRequest<CommonResult> {
    private String email;
    private String password;

    public ModifyLoginAccountRequest(Context context) {
        super(context);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    protected Observable<CommonResult> createCall() throws Exception {
        // Rebuilt on every call, so a repeat after re-login sends the current field values.
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        return ApiClientProvider.getApiService().modifyLoginAccount(params);
    }
}
