/*
 * Sends the old and new password to the change-password endpoint, under the keys old_password and
 * password, and gets back a CommonResult.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import java.util.HashMap;

import us.quarevel.client.net.result.CommonResult;

public class ChangePasswordRequest extends ApiRequest<CommonResult> {
    private String oldPassword;
    private String newPassword;

    public ChangePasswordRequest(Context context) {
        super(context);
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    @Override
    protected Observable<CommonResult> createCall() throws Exception {
        // Rebuilt on every createCall, so a repeat after re-login sends the current values. An
        // unset password goes in as a null value.
        HashMap<String, Object> params = new HashMap<>();
        params.put("old_password", oldPassword);
        params.put("password", newPassword);
        return ApiClientProvider.getApiService().changePassword(params);
    }
}
