/*
 * Fetches the contact list with no parameters and gets back raw text, which ApiRequest parses for
 * status and message.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

public class FetchContactsRequest extends ApiRequest<String> {
    public FetchContactsRequest(Context context) {
        super(context);
    }

    @Override
    protected Observable<String> createCall() throws Exception {
        return ApiClientProvider.getApiService().fetchContacts();
    }
}
