/*
 * Resolves a per-app folder for files, falling back to internal storage and creating the folder
 * when it is absent.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class StorageUtils {
    /**
     * The app's own folder on shared storage, which the camera and crop apps can write to (and
     * which the FileProvider shares); the internal files folder when no shared storage is mounted.
     */
    public static File getPrivateDir(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, which is why the
        // fallback follows.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // mkdirs also creates any missing parent folders before the path is returned.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
