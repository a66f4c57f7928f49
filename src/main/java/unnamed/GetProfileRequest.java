package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import us.quarevel.client.net.result.CommonResult;

public class GetProfileRequest extends ApiRequest<CommonResult> {
    public GetProfileRequest(Context context) {
        super(context);
    }

    /**
     * Returns a raw Observable, so its result type is not checked against CommonResult.
     */
    @Override
    protected Observable createCall() throws Exception {
        return ApiClientProvider.getApiService().getProfile();
    }
}
