/*
 * Logs in by sending the username and password with a fixed method value of 2, and gets back a
 * CommonResult. ApiRequest also uses this class to log in again with the stored account.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import java.util.HashMap;

import us.quarevel.client.net.result.CommonResult;

public class LoginRequest extends ApiRequest<CommonResult> {
    private String username;
    private String password;

    public LoginRequest(Context context) {
        super(context);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public Observable<CommonResult> createCall() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("method", 2);
        return ApiClientProvider.getApiService().login(params);
    }
}
