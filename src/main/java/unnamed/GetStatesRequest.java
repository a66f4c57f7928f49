/*
 * Fetches the states list with no parameters as a JSONObject. ApiRequest reads the status and
 * message from its JSON text.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import org.json.JSONObject;

public class GetStatesRequest extends ApiRequest<JSONObject> {
    public GetStatesRequest(Context context) {
        super(context);
    }

    @Override
    protected Observable<JSONObject> createCall() throws Exception {
        return ApiClientProvider.getApiService().getStates();
    }
}
