/*
 * Sends a single code string to the get-code endpoint and gets back a CommonResult. The code is
 * null unless setCode runs first.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import us.quarevel.client.net.result.CommonResult;

public class GetCodeRequest extends ApiRequest<CommonResult> {
    private String code;

    public GetCodeRequest(Context context) {
        super(context);
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    protected Observable<CommonResult> createCall() throws Exception {
        return ApiClientProvider.getApiService().getCode(code);
    }
}
