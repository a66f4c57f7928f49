/*
 * Requests one page of elog history as a JSONObject, sending the page number with a fixed page
 * size of 6.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public class ElogHistoryRequest extends ApiRequest<JSONObject> {
    private int pageSize = 6;
    /**
     * Starts at 0 and is sent as set; nothing in this class advances it.
     */
    private int page;

    public ElogHistoryRequest(Context context) {
        super(context);
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    protected Observable<JSONObject> createCall() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("page_size", pageSize);
        return ApiClientProvider.getApiService().getElogHistory(params);
    }

    public int getPageSize() {
        return pageSize;
    }
}
