/*
 * Adds a point of interest by passing a PoiAddParams object to the poi-add endpoint, which returns
 * a CommonResult. The object is read when createCall runs, so it must be set before execute.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import us.quarevel.client.net.request.params.PoiAddParams;
import us.quarevel.client.net.result.CommonResult;

public class PoiAddRequest extends ApiRequest<CommonResult> {
    private PoiAddParams poiParams;

    public PoiAddRequest(Context context) {
        super(context);
    }

    public void setPoiParams(PoiAddParams poiParams) {
        this.poiParams = poiParams;
    }

    @Override
    protected Observable<CommonResult> createCall() throws Exception {
        return ApiClientProvider.getApiService().poiAdd(poiParams);
    }
}
