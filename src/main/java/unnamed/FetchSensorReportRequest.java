/*
 * Passes a caller-built parameter map to the sensor report endpoint and gets back the report as
 * raw text.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import java.util.HashMap;

public class FetchSensorReportRequest extends ApiRequest<String> {
    private HashMap<String, Object> params;

    public FetchSensorReportRequest(Context context) {
        super(context);
    }

    /**
     * Held by reference and read when createCall runs, so edits made to the map before execute are
     * sent.
     */
    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    @Override
    protected Observable<String> createCall() throws Exception {
        return ApiClientProvider.getApiService().fetchSensorReport(params);
    }
}
