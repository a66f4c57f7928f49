/*
 * Builds like the API 19 builder, with no channel, the common values, showWhen and people, and
 * also takes extraFlags. createNotification ORs extraFlags into the built notification's flags
 * after build(), so those bits survive whatever the platform builder derived from the copied
 * values.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.ArrayList;

/**
 * NotificationCompat's build step from API 20: as API 19, plus extra flag bits set on the result.
 */
public class NotificationApi20 {

    public static class Builder extends NotificationApi16.Builder {

        public Builder(Context context, Notification n, CharSequence contentTitle, CharSequence contentText, CharSequence contentInfo, RemoteViews tickerView, int number, PendingIntent contentIntent, PendingIntent fullScreenIntent, Bitmap largeIcon, int progressMax, int progress, boolean progressIndeterminate, boolean showWhen, boolean localOnly, int priority, CharSequence subText, boolean ongoing, ArrayList<String> people, Bundle extras, String groupKey, boolean groupSummary, String sortKey, RemoteViews contentView, RemoteViews bigContentView, int extraFlags) {
            super(context, null, n, contentTitle, contentText, contentInfo, tickerView, number, contentIntent, fullScreenIntent, largeIcon, progressMax, progress, progressIndeterminate);
            setCommon(localOnly, priority, subText, ongoing, extras, groupKey, groupSummary, sortKey, contentView, bigContentView);
            setShowWhenAndPeople(showWhen, people);
            // Assigned last, but the value is read only in createNotification, so its place among
            // these steps does not matter.
            this.extraFlags = extraFlags;
        }
    }
}
