package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import us.quarevel.client.net.result.CommonResult;

public class TrackerRequest extends ApiRequest<CommonResult> {
    private String trackerId;

    public TrackerRequest(Context context) {
        super(context);
    }

    public void setTrackerId(String trackerId) {
        this.trackerId = trackerId;
    }

    /**
     * Returns a raw Observable, so the result type is not checked against CommonResult.
     */
    @Override
    protected Observable createCall() throws Exception {
        return ApiClientProvider.getApiService().getTracker(trackerId);
    }
}
