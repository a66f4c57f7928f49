package unnamed;

import android.content.Context;

import us.quarevel.client.net.result.CommonResult;

public class LogoutRequest extends ApiRequest<CommonResult> {
    public LogoutRequest(Context context) {
        super(context);
    }

    /**
     * Sends no parameters of its own.
     */
    @Override
    protected ApiCall<CommonResult> createCall() throws Exception {
        return ApiClientProvider.getApiService().logout();
    }
}
