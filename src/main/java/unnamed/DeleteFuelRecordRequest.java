/*
 * Deletes one fuel record by its numeric id through the API service and gets back a CommonResult.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import us.quarevel.client.net.result.CommonResult;

public class DeleteFuelRecordRequest extends ApiRequest<CommonResult> {
    /**
     * Stays 0 if setFuelRecordId is never called, and that 0 is sent as it is.
     */
    private int fuelRecordId;

    public DeleteFuelRecordRequest(Context context) {
        super(context);
    }

    public void setFuelRecordId(int fuelRecordId) {
        this.fuelRecordId = fuelRecordId;
    }

    @Override
    protected Observable<CommonResult> createCall() throws Exception {
        return ApiClientProvider.getApiService().deleteFuelRecord(fuelRecordId);
    }
}
