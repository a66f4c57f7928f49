/*
 * Sends a caller-built parameter map to the alert query endpoint and gets back the raw response
 * text, which ApiRequest parses as JSON to find the status and message.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import java.util.HashMap;

public class AlertQueryRequest extends ApiRequest<String> {
    private HashMap<String, Object> params;

    public AlertQueryRequest(Context context) {
        super(context);
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    @Override
    protected Observable<String> createCall() throws Exception {
        return ApiClientProvider.getApiService().alertQuery(params);
    }
}
