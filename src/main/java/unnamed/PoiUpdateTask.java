/*
 * Updates a POI from a PoiUpdateParams object. createCall sends the params as the body and takes
 * the ID from the same object, so setParams must get a non-null value first.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import us.quarevel.client.net.request.params.PoiUpdateParams;
import us.quarevel.client.net.result.CommonResult;

public class PoiUpdateTask extends ApiRequest<CommonResult> {
    private PoiUpdateParams params;

    public PoiUpdateTask(Context context) {
        super(context);
    }

    public void setParams(PoiUpdateParams params) {
        this.params = params;
    }

    @Override
    protected Observable<CommonResult> createCall() throws Exception {
        return ApiClientProvider.getApiService().poiUpdate(params, params.getId());
    }
}
