/*
 * Queries one POI by ID and, once data arrives, normalises its address so that later readers
 * always find a string.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import us.quarevel.client.net.result.PoiQueryResult;

public class PoiQueryTask extends ApiRequest<PoiQueryResult> {
    private int poiId;

    public PoiQueryTask(Context context) {
        super(context);
    }

    public void setPoiId(int poiId) {
        this.poiId = poiId;
    }

    @Override
    protected void onData(PoiQueryResult result) throws Throwable {
        super.onData(result);
        PoiQueryResult.Poi poi = result.getPoi();
        // A non-empty address is run through AddressFormatter. A null or empty address becomes "",
        // so the POI's address is never null after this.
        if (poi.getAddress() != null && poi.getAddress().length() != 0) {
            String addr = AddressFormatter.format(poi.getAddress());
            poi.setAddress(addr);
        } else {
            poi.setAddress("");
        }
    }

    @Override
    protected Observable<PoiQueryResult> createCall() throws Exception {
        return ApiClientProvider.getApiService().poiQuery(poiId);
    }
}
