/*
 * Asks for the next emergency time of one terminal, identified by the id set beforehand, and gets
 * back a CommonResult. An unset id is sent as null.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import us.quarevel.client.net.result.CommonResult;

public class NextEmergencyTimeRequest extends ApiRequest<CommonResult> {
    private String terminalId;

    public NextEmergencyTimeRequest(Context context) {
        super(context);
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    @Override
    protected Observable<CommonResult> createCall() throws Exception {
        return ApiClientProvider.getApiService().getNextEmergencyTime(terminalId);
    }
}
