/*
 * Fetches the tracker list as a JSONObject. On status 200, before the callback's onSuccess runs,
 * it replaces the locally stored terminals with the entries in the data field.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import io.reactivex.Observable;
import android.content.Context;

import java.util.List;

import org.json.JSONObject;

import us.quarevel.client.net.result.LastinfoResult;

public class TrackersRequest extends ApiRequest<JSONObject> {

    public TrackersRequest(Context context) {
        super(context);
    }

    @Override
    protected void onData(JSONObject jsonObject) throws Throwable {
        super.onData(jsonObject);
        Gson gson = new Gson();
        TerminalStore terminalStore = TerminalStoreProvider.getInstance(context);
        // optString gives an empty string when data is missing. Gson turns that into a null list,
        // which is passed to replaceTerminals as it is.
        List<LastinfoResult.Terminal> terminals = gson
                .fromJson(jsonObject.optString("data"),
                        new TypeToken<List<LastinfoResult.Terminal>>() {
                        }.getType());
        terminalStore.replaceTerminals(context, terminals);
    }

    @Override
    protected Observable createCall() throws Exception {
        return ApiClientProvider.getApiService().getTrackers();
    }
}
