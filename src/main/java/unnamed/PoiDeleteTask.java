/*
 * Deletes one POI by ID through the API service. Call setPoiId first, since an unset ID stays 0
 * and createCall sends that.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import us.quarevel.client.net.result.CommonResult;

public class PoiDeleteTask extends ApiRequest<CommonResult> {
    private int poiId;

    public PoiDeleteTask(Context context) {
        super(context);
    }

    public void setPoiId(int poiId) {
        this.poiId = poiId;
    }

    @Override
    protected Observable<CommonResult> createCall() throws Exception {
        return ApiClientProvider.getApiService().poiDelete(poiId);
    }
}
