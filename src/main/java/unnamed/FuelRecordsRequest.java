/*
 * Gives its base class the Observable for the fuel-records call. Each call sends a fresh empty
 * parameter map, so the server receives no filter.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The account's own refuel records. No filter is sent.
 */
public class FuelRecordsRequest extends ApiRequest<JSONObject> {

    public FuelRecordsRequest(Context context) {
        super(context);
    }

    @Override
    protected Observable<JSONObject> createCall() throws Exception {
        return ApiClientProvider.getApiService().getFuelRecords(new HashMap<String, Object>());
    }
}
