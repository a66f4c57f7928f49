/*
 * Turns NotificationCompat values into a platform Notification in two stages. The constructors
 * copy values into a Notification.Builder, then createNotification builds it and overlays the
 * stored custom views and extra flag bits. Each subclass constructor calls the protected base
 * constructor first, then setCommon, then its own level's setters, so a later setter can override
 * an earlier value. Callers add actions through addAction between construction and
 * createNotification.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.ArrayList;

/**
 * NotificationCompat's build step from API 16: a platform Notification.Builder filled from the
 * NotificationCompat.Builder's values. The builders for later levels (NotificationApi19 ... 26) extend
 * this one and add the values their level knows.
 */
public class NotificationApi16 {

    /**
     * Returns the notification's own Bundle field, so changing it changes the notification.
     */
    public static Bundle getExtras(Notification notification) {
        return notification.extras;
    }

    public static class Builder implements NotificationProvider, NotificationBuildable {
        protected final Notification.Builder builder;
        /**
         * These views are kept here rather than set on the builder. createNotification writes each
         * non-null one onto the built notification, replacing what build() produced.
         */
        protected RemoteViews contentView;
        protected RemoteViews bigContentView;
        protected RemoteViews headsUpContentView;
        /**
         * OR-ed into the built notification's flags. It stays 0 unless a subclass sets it, as
         * NotificationApi20 and later do.
         */
        protected int extraFlags;

        /**
         * The values every level has. A channel id is used only from API 26.
         */
        protected Builder(Context context, String channelId, Notification n, CharSequence contentTitle, CharSequence contentText, CharSequence contentInfo, RemoteViews tickerView, int number, PendingIntent contentIntent, PendingIntent fullScreenIntent, Bitmap largeIcon, int progressMax, int progress, boolean progressIndeterminate) {
            // The two-argument builder constructor exists only from API 26. Below 26, or with a
            // null channel id, the single-argument one is used and no channel is set.
            builder = Build.VERSION.SDK_INT >= 26 && channelId != null ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
            // Flag bits: 2 ongoing, 8 only alert once, 16 auto cancel, 128 high priority (full screen).
            builder.setWhen(n.when).setSmallIcon(n.icon, n.iconLevel).setContent(n.contentView)
                    .setTicker(n.tickerText, tickerView).setSound(n.sound, n.audioStreamType).setVibrate(n.vibrate)
                    .setLights(n.ledARGB, n.ledOnMS, n.ledOffMS).setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0).setOnlyAlertOnce((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                    .setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(n.defaults).setContentTitle(contentTitle).setContentText(contentText)
                    .setContentInfo(contentInfo).setContentIntent(contentIntent).setDeleteIntent(n.deleteIntent)
                    .setFullScreenIntent(fullScreenIntent, (n.flags & Notification.FLAG_HIGH_PRIORITY) != 0).setLargeIcon(largeIcon).setNumber(number)
                    .setProgress(progressMax, progress, progressIndeterminate);
        }

        /**
         * Public entry for API 16. It passes a null channel id, so this level never posts to a
         * channel.
         */
        public Builder(Context context, Notification n, CharSequence contentTitle, CharSequence contentText, CharSequence contentInfo, RemoteViews tickerView, int number, PendingIntent contentIntent, PendingIntent fullScreenIntent, Bitmap largeIcon, int progressMax, int progress, boolean progressIndeterminate, boolean localOnly, int priority, CharSequence subText, boolean ongoing, Bundle extras, String groupKey, boolean groupSummary, String sortKey, RemoteViews contentView, RemoteViews bigContentView) {
            this(context, null, n, contentTitle, contentText, contentInfo, tickerView, number, contentIntent, fullScreenIntent, largeIcon, progressMax, progress, progressIndeterminate);
            setCommon(localOnly, priority, subText, ongoing, extras, groupKey, groupSummary, sortKey, contentView, bigContentView);
        }

        /**
         * Runs after the base constructor, so priority, sub text, group and sort key overwrite
         * nothing it set, and extras are merged into what the builder already holds.
         */
        protected void setCommon(boolean localOnly, int priority, CharSequence subText, boolean ongoing, Bundle extras, String groupKey, boolean groupSummary, String sortKey, RemoteViews contentView, RemoteViews bigContentView) {
            builder.setLocalOnly(localOnly).setPriority(priority).setSubText(subText)
                    .setGroup(groupKey).setGroupSummary(groupSummary).setSortKey(sortKey);
            // Only a true value is applied, so this can add FLAG_ONGOING_EVENT but never clears it
            // when it was copied from n.flags in the constructor.
            if (ongoing) {
                builder.setOngoing(true);
            }
            if (extras != null) {
                // addExtras merges the bundle into the builder's extras, and a key that is already
                // present takes the new value.
                builder.addExtras(extras);
            }
            // Stored for createNotification instead of being set on the builder.
            this.contentView = contentView;
            this.bigContentView = bigContentView;
        }

        protected void setShowWhenAndPeople(boolean showWhen, ArrayList<String> people) {
            builder.setShowWhen(showWhen);
            // A null list skips this step, and each person string is added in list order.
            if (people != null) {
                for (String person : people) {
                    builder.addPerson(person);
                }
            }
        }

        protected void setApi21Values(String category, int color, int visibility, Notification publicVersion, RemoteViews headsUpContentView) {
            builder.setCategory(category).setColor(color).setVisibility(visibility).setPublicVersion(publicVersion);
            // Like the other custom views, the heads-up view is applied only after build().
            this.headsUpContentView = headsUpContentView;
        }

        @Override
        public void addAction(NotificationCompat.Action action) {
            // Only the action's icon, title and intent are passed to the platform builder.
            builder.addAction(action.getIcon(), action.getTitle(), action.getActionIntent());
        }

        @Override
        public Notification createNotification() {
            // build() runs before the overrides, because it writes its own views and flags that
            // the lines below must replace or extend.
            Notification notification = builder.build();
            if (contentView != null) {
                notification.contentView = contentView;
            }
            if (bigContentView != null) {
                notification.bigContentView = bigContentView;
            }
            if (headsUpContentView != null) {
                notification.headsUpContentView = headsUpContentView;
            }
            // The OR keeps the flags that build() derived and adds extraFlags, so a value of 0
            // changes nothing. For example, flags 16 with extraFlags 8 gives 24.
            notification.flags |= extraFlags;
            return notification;
        }
    }
}
