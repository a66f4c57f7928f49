/*
 * A single-method contract for anything that can build an Android Notification on demand.
 */
package unnamed;

import android.app.Notification;

public interface NotificationProvider {
    Notification createNotification();
}
