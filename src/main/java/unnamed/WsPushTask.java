/*
 * Calls the wsPush endpoint with no arguments; the only setup it needs is the context passed to
 * ApiRequest.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import us.quarevel.client.net.result.CommonResult;

public class WsPushTask extends ApiRequest<CommonResult> {
    public WsPushTask(Context context) {
        super(context);
    }

    @Override
    protected Observable<CommonResult> createCall() throws Exception {
        return ApiClientProvider.getApiService().wsPush();
    }
}
