/*
 * Requests one asset by its ID from the API service. setAssetId must be called before createCall,
 * which reads the field when it builds the Observable.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import us.quarevel.client.net.result.CommonResult;

public class AssetFetchTask extends ApiRequest<CommonResult> {
    private String assetId;

    public AssetFetchTask(Context context) {
        super(context);
    }

    public void setAssetId(String id){
        this.assetId = id;
    }

    @Override
    protected Observable<CommonResult> createCall() throws Exception {
        return ApiClientProvider.getApiService().fetchAsset(assetId);
    }
}
