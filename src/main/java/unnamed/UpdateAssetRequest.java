/*
 * Updates one asset by sending its id and a caller-built map of fields to the update-asset
 * endpoint, and gets back a CommonResult. Both the id and the map must be set before execute.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import java.util.HashMap;

import us.quarevel.client.net.result.CommonResult;

public class UpdateAssetRequest extends ApiRequest<CommonResult> {
    private HashMap<String, Object> params;
    private String assetId;

    public UpdateAssetRequest(Context context) {
        super(context);
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    @Override
    protected Observable<CommonResult> createCall() throws Exception {
        return ApiClientProvider.getApiService().updateAsset(assetId, params);
    }
}
