/*
 * Fetches the POI list. In onData it parses the response's data field into POI objects and
 * replaces the shared terminal store's POIs with them.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import io.reactivex.Observable;
import android.content.Context;

import java.util.List;

import org.json.JSONObject;

import us.quarevel.client.net.result.LastinfoResult;

public class PoiListTask extends ApiRequest<JSONObject> {

    public PoiListTask(Context context) {
        super(context);
    }

    @Override
    protected void onData(JSONObject result) throws Throwable {
        super.onData(result);
        TerminalStore store = TerminalStoreProvider.getInstance(context);
        Gson gson = new Gson();
        String content = result.optString("data");
        // The anonymous TypeToken subclass keeps the List element type for Gson. A missing data
        // field makes optString return an empty string, which Gson turns into null before it
        // reaches replacePois.
        List<LastinfoResult.Poi> poiList = gson.fromJson(content, new TypeToken<List<LastinfoResult.Poi>>() {
        }.getType());
        store.replacePois(context, poiList);
    }

    @Override
    protected Observable<JSONObject> createCall() throws Exception {
        return ApiClientProvider.getApiService().getPois();
    }
}
