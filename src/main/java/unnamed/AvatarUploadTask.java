/*
 * Uploads a user's avatar image. The two setters fill the user ID and the file, and createCall
 * wraps the file as an image body for avatarUpload.
 */
package unnamed;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import io.reactivex.Observable;
import android.content.Context;

import java.io.File;

import us.quarevel.client.net.result.CommonResult;

public class AvatarUploadTask extends ApiRequest<CommonResult> {
    private int userId;
    private File avatarFile;

    public AvatarUploadTask(Context context) {
        super(context);
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setAvatarFile(File avatarFile) {
        this.avatarFile = avatarFile;
    }

    @Override
    protected Observable<CommonResult> createCall() throws Exception {
        // OkHttp reads the file when it writes the body, not here, so the file must still exist
        // when the request is sent.
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), avatarFile);
        return ApiClientProvider.getApiService().avatarUpload(userId, body);
    }
}
