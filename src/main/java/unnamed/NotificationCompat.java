/*
 * Builds android.app.Notification objects through one builder API across Android versions. A
 * static initializer picks one NotificationImpl by SDK level, and Builder only collects fields.
 * build() hands the Builder and a BuilderFinisher to that implementation. The implementation
 * copies the fields into a version-specific provider, adds the actions and lets an Extender adjust
 * the provider. The finisher then creates the Notification and applies content-view overrides, and
 * finally the Extender sees the notification's extras.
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

public class NotificationCompat {
    /**
     * Chosen once, when the class loads, and used by every Builder.build().
     */
    static NotificationImpl impl;

    static {
        // The checks run from the newest level down, so the first match is the highest level the
        // device supports: a device on 23 gets ImplApi21, and one below 16 gets ImplBase.
        if (Build.VERSION.SDK_INT >= 26) {
            impl = new ImplApi26();
        } else if (Build.VERSION.SDK_INT >= 24) {
            impl = new ImplApi24();
        } else if (Build.VERSION.SDK_INT >= 21) {
            impl = new ImplApi21();
        } else if (Build.VERSION.SDK_INT >= 20) {
            impl = new ImplApi20();
        } else if (Build.VERSION.SDK_INT >= 19) {
            impl = new ImplApi19();
        } else if (Build.VERSION.SDK_INT >= 16) {
            impl = new ImplApi16();
        } else {
            impl = new ImplBase();
        }
    }

    /**
     * No-op hooks a caller can override to change a notification during a build. extend sees the
     * provider before the notification exists. The make*View methods may return replacement views,
     * and null keeps the default. applyExtras sees the finished notification's extras.
     */
    public static abstract class Extender {
        public Extender() {
        }

        public void extend(NotificationProvider provider) {
        }

        public void applyExtras(Bundle extras) {
        }

        public RemoteViews makeContentView(NotificationProvider provider) {
            return null;
        }

        public RemoteViews makeBigContentView(NotificationProvider provider) {
            return null;
        }

        public RemoteViews makeHeadsUpContentView(NotificationProvider provider) {
            return null;
        }
    }

    /**
     * Adds actions in list order. The list is never null for a Builder, because its constructor
     * creates it.
     */
    static void addActions(NotificationBuildable builder, ArrayList<NotificationCompat.Action> actions) {
        for (NotificationCompat.Action action : actions) {
            builder.addAction(action);
        }
    }

    public static Bundle getExtras(Notification notif) {
        // Reads extras directly on API 19 and up and through NotificationApi16 on 16 to 18. Below
        // 16 it returns null.
        return Build.VERSION.SDK_INT >= 19?notif.extras:(Build.VERSION.SDK_INT >= 16? NotificationApi16.getExtras(notif):null);
    }

    public static class BuilderFinisher {
        protected BuilderFinisher() {
        }

        /**
         * The content view comes from the extender first, then the Builder's contentView, then
         * whatever the provider produced. Only an extender replaces the big view (API 16 and up)
         * and the heads-up view (API 21 and up).
         */
        public Notification finish(NotificationCompat.Builder builder, NotificationProvider provider) {
            RemoteViews extenderContentView = null;
            if (builder.extender != null) {
                extenderContentView = builder.extender.makeContentView(provider);
            }

            // The provider creates the notification from the values it was given at construction;
            // the overrides below are assigned onto that object.
            Notification notification = provider.createNotification();
            if (extenderContentView != null) {
                notification.contentView = extenderContentView;
            } else if (builder.contentView != null) {
                notification.contentView = builder.contentView;
            }

            if (Build.VERSION.SDK_INT >= 16 && builder.extender != null) {
                RemoteViews bigExtenderContentView = builder.extender.makeBigContentView(provider);
                if (bigExtenderContentView != null) {
                    notification.bigContentView = bigExtenderContentView;
                }
            }

            if (Build.VERSION.SDK_INT >= 21 && builder.extender != null) {
                RemoteViews headsUpExtenderContentView = builder.extender.makeHeadsUpContentView(provider);
                if (headsUpExtenderContentView != null) {
                    notification.headsUpContentView = headsUpExtenderContentView;
                }
            }

            return notification;
        }
    }


    /**
     * Mutable holder of notification settings with chainable setters; it creates nothing until
     * build(). Fields without a setter here keep their initial values unless assigned directly.
     * Each Impl reads them only when build() runs.
     */
    public static class Builder {
        public ArrayList<String> people;
        Notification publicVersion;
        RemoteViews tickerView;
        RemoteViews contentView;
        RemoteViews bigContentView;
        RemoteViews headsUpContentView;
        boolean showWhen = true;
        boolean colorized;
        boolean ongoing = false;
        public boolean localOnly;
        String groupKey;
        boolean groupSummary;
        String sortKey;
        PendingIntent contentIntent;
        PendingIntent fullScreenIntent;
        int progressMax;
        int progress;
        boolean progressIndeterminate;
        int color = 0;
        int visibility = 0;
        int groupAlertBehavior = 0;
        private int extraFlags = 0;
        String channelId;
        long timeoutAfter;
        String shortcutId;
        int priority;
        String category;
        Bundle extras;
        /**
         * Template notification holding the icon, timestamp, stream type and flags. setSmallIcon
         * and setAutoCancel write here rather than to separate fields.
         */
        public Notification notification = new Notification();
        public Bitmap largeIcon;
        public CharSequence contentTitle;
        public CharSequence contentText;
        public CharSequence subText;
        public CharSequence contentInfo;
        public CharSequence[] remoteInputHistory;
        public Extender extender;
        public ArrayList<NotificationCompat.Action> actions;
        public Context context;
        public int number;
        boolean showBadge;

        protected static CharSequence limit(CharSequence cs) {
            // Caps text at 5120 characters: a 6000-character title keeps its first 5120, and null
            // passes through unchanged.
            return cs != null && cs.length() > 5120 ? cs.subSequence(0, 5120) : cs;
        }

        @Deprecated
        public Builder(Context context) {
            // Delegates with a null channel id.
            this(context, (String)null);
        }

        public Builder(Context context, String channelId) {
            // 事件集合
            this.actions = new ArrayList<>();
            this.context = context;
            this.channelId = channelId;
            // The creation time becomes the notification's timestamp; the empty action and people
            // lists let later code add to them directly.
            this.notification.when = System.currentTimeMillis();
            this.notification.audioStreamType = Notification.STREAM_DEFAULT;
            this.priority = Notification.PRIORITY_DEFAULT;
            this.people = new ArrayList<>();

        }

        /**
         * Sets or clears the mask bits in notification.flags and leaves the other bits as they
         * are: starting from flags 0, setAutoCancel(true) sets FLAG_AUTO_CANCEL and
         * setAutoCancel(false) clears it again.
         */
        private void setFlag(int mask, boolean value) {
            if (value) {
                this.notification.flags |= mask;
            } else {
                this.notification.flags &= ~mask;
            }
        }

        public Builder setSmallIcon(int icon) {
            this.notification.icon = icon;
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            this.contentIntent = intent;
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            this.contentTitle = limit(title);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            this.setFlag(Notification.FLAG_AUTO_CANCEL, autoCancel);
            return this;
        }


        public Builder setPriority(int pri) {
            this.priority = pri;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            this.contentText = limit(text);
            return this;
        }

        /**
         * Overridable hook; build() asks for a new finisher on every call.
         */
        protected BuilderFinisher createFinisher() {
            return new BuilderFinisher();
        }

        public Notification build() {
            // Delegates to the implementation chosen when the class loaded.
            return NotificationCompat.impl.build(this, this.createFinisher());
        }


    }

    /**
     * Plain holder for one action button, exposing its fields through the overridden accessors of
     * NotificationBase.NotificationAction.
     */
    public static class Action extends NotificationBase.NotificationAction {
        public int icon;
        public CharSequence title;
        public PendingIntent actionIntent;
        Bundle extras;
        private ActionRemoteInput[] remoteInputs;
        private ActionRemoteInput[] dataOnlyRemoteInputs;
        private boolean allowGeneratedReplies;
        public static final NotificationBase.NotificationAction.Factory FACTORY = new NotificationBase.NotificationAction.Factory() {


        };

        public Action() {
        }

        @Override
        public int getIcon() {
            return this.icon;
        }

        @Override
        public CharSequence getTitle() {
            return this.title;
        }

        @Override
        public PendingIntent getActionIntent() {
            return this.actionIntent;
        }

        @Override
        public Bundle getExtras() {
            return this.extras;
        }

        @Override
        public boolean getAllowGeneratedReplies() {
            return this.allowGeneratedReplies;
        }

        public ActionRemoteInput[] getRemoteInputs() {
            return this.remoteInputs;
        }

        public ActionRemoteInput[] getDataOnlyRemoteInputs() {
            return this.dataOnlyRemoteInputs;
        }

        /**
         * Returns the same array as getDataOnlyRemoteInputs, typed as the base input class.
         */
        @Override
        public RemoteInputBase.Input[] getBaseDataOnlyRemoteInputs() {
            return getDataOnlyRemoteInputs();
        }

        @Override
        public RemoteInputBase.Input[] getBaseRemoteInputs() {
            // Returns the same array as getRemoteInputs, typed as the base input class.
            return getRemoteInputs();
        }
    }

    interface NotificationImpl {
        Notification build(Builder b, BuilderFinisher finisher);

    }

    /**
     * Fallback below API 16: copies the Builder's values into a platform Notification.Builder and
     * lets the finisher complete it.
     */
    static class ImplBase implements NotificationCompat.NotificationImpl {
        ImplBase() {
        }

        @Override
        public Notification build(Builder b, BuilderFinisher finish) {
            return finish.finish(b, new BaseNotificationBuilder(b.context, b.notification, b.contentTitle, b.contentText, b.contentInfo, b.tickerView, b.number, b.contentIntent, b.fullScreenIntent, b.largeIcon, b.progressMax, b.progress, b.progressIndeterminate));
        }

        public static class BaseNotificationBuilder implements NotificationProvider {
            private Notification.Builder builder;

            BaseNotificationBuilder(Context context, Notification n, CharSequence contentTitle, CharSequence contentText, CharSequence contentInfo, RemoteViews tickerView, int number, PendingIntent contentIntent, PendingIntent fullScreenIntent, Bitmap largeIcon, int progressMax, int progress, boolean progressIndeterminate) {
                // Most settings come from the template Notification: icon and level, content view,
                // ticker, sound, vibration, lights, defaults and delete intent. Ongoing,
                // only-alert-once, auto-cancel and the full-screen intent's high-priority setting
                // are derived from its flag bits. Title, text, info, intents, large icon, number
                // and progress come from the Builder's own fields.
                this.builder = (new Notification.Builder(context)).setWhen(n.when).setSmallIcon(n.icon, n.iconLevel).setContent(n.contentView)
                        .setTicker(n.tickerText, tickerView).setSound(n.sound, n.audioStreamType).setVibrate(n.vibrate).setLights(n
                                .ledARGB, n.ledOnMS, n.ledOffMS).setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0).setOnlyAlertOnce((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                        .setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(n.defaults).setContentTitle(contentTitle).setContentText(contentText).setContentInfo(contentInfo).setContentIntent(contentIntent).setDeleteIntent(n.deleteIntent).setFullScreenIntent(fullScreenIntent, (n.flags & Notification.FLAG_HIGH_PRIORITY) != 0).setLargeIcon(largeIcon).setNumber(number).setProgress(progressMax, progress, progressIndeterminate);
            }

            @Override
            public Notification createNotification() {
                // getNotification is the platform builder's older name for producing the
                // Notification.
                return this.builder.getNotification();
            }
        }
    }

    /**
     * Path for API 16 to 18. Besides what ImplBase passes, it also hands over local-only,
     * priority, sub text, ongoing, extras, group key and summary, sort key and the custom views.
     */
    static class ImplApi16 extends NotificationCompat.ImplBase {
        ImplApi16() {

        }

        @Override
        public Notification build(Builder b, BuilderFinisher finish) {
            NotificationApi16.Builder builder = new NotificationApi16.Builder(b.context, b.notification, b.contentTitle, b.contentText, b.contentInfo, b.tickerView, b
                    .number, b.contentIntent, b.fullScreenIntent, b.largeIcon, b.progressMax, b.progress, b.progressIndeterminate, b
                    .localOnly, b.priority, b.subText, b.ongoing, b.extras, b.groupKey, b.groupSummary,
                    b.sortKey, b.contentView, b.bigContentView
            );
            // 处理事件
            NotificationCompat.addActions(builder, b.actions);

            // 自定义扩展
            if (b.extender != null) {
                b.extender.extend(builder);
            }

            Notification notification = finish.finish(b, builder);
            // 处理extender相关的扩展
            if (b.extender != null) {
                // On these levels extras may be null, so applyExtras runs only when a bundle
                // exists.
                Bundle extras = NotificationCompat.getExtras(notification);
                if (extras != null) {
                    b.extender.applyExtras(extras);
                }
            }

            return notification;
        }
    }


    /**
     * Path for API 19; it also passes showWhen and people. Like every Impl subclass, it replaces
     * build() entirely rather than calling super, repeating the same sequence with its own
     * provider.
     */
    static class ImplApi19 extends NotificationCompat.ImplApi16 {
        ImplApi19() {
        }

        @Override
        public Notification build(Builder b, BuilderFinisher finish) {
            NotificationApi19.Builder builder = new NotificationApi19.Builder(b.context, b.notification, b.contentTitle, b.contentText, b.contentInfo, b.tickerView, b.number, b.contentIntent, b.fullScreenIntent, b.largeIcon, b.progressMax, b.progress, b.progressIndeterminate, b.showWhen, b.localOnly, b.priority, b.subText, b.ongoing, b.people, b.extras, b.groupKey, b.groupSummary, b.sortKey, b.contentView, b.bigContentView);
            NotificationCompat.addActions(builder, b.actions);

            if (b.extender != null) {
                b.extender.extend(builder);
            }

            Notification notification = finish.finish(b, builder);
            if (b.extender != null) {
                b.extender.applyExtras(NotificationCompat.getExtras(notification));
            }
            return notification;
        }
    }


    /**
     * Path for API 20; it also passes the Builder's extra flags.
     */
    static class ImplApi20 extends NotificationCompat.ImplApi19 {
        ImplApi20() {
        }

        @Override
        public Notification build(Builder b, BuilderFinisher finish) {
            NotificationApi20.Builder builder = new NotificationApi20.Builder(b.context, b.notification, b.contentTitle, b.contentText, b.contentInfo, b.tickerView, b.number, b.contentIntent, b.fullScreenIntent, b.largeIcon, b.progressMax, b.progress, b.progressIndeterminate, b.showWhen, b.localOnly, b.priority, b.subText, b.ongoing, b.people, b.extras, b.groupKey, b.groupSummary, b.sortKey, b.contentView, b.bigContentView, b.extraFlags);
            NotificationCompat.addActions(builder, b.actions);

            if (b.extender != null) {
                b.extender.extend(builder);
            }

            Notification notification = finish.finish(b, builder);
            if (b.extender != null) {
                Bundle extras = NotificationCompat.getExtras(notification);
                b.extender.applyExtras(extras);
            }
            return notification;
        }
    }


    /**
     * Path for API 21; it also passes category, color, visibility, the public version and the
     * heads-up view.
     */
    static class ImplApi21 extends NotificationCompat.ImplApi20 {
        ImplApi21() {
        }

        @Override
        public Notification build(Builder b, BuilderFinisher finish) {
            NotificationApi21.Builder builder = new NotificationApi21.Builder(b.context, b.notification, b.contentTitle, b.contentText, b.contentInfo, b.tickerView, b.number, b.contentIntent, b.fullScreenIntent, b.largeIcon, b.progressMax, b.progress, b.progressIndeterminate, b.showWhen, b.localOnly, b.priority, b.subText, b.ongoing, b.category, b.people, b.extras, b.color, b.visibility, b.publicVersion, b.groupKey, b.groupSummary, b.sortKey, b.contentView, b.bigContentView, b.headsUpContentView, b.extraFlags);
            NotificationCompat.addActions(builder, b.actions);

            if (b.extender != null) {
                b.extender.extend(builder);
            }

            Notification notification = finish.finish(b, builder);
            if (b.extender != null) {
                Bundle extras = NotificationCompat.getExtras(notification);
                b.extender.applyExtras(extras);
            }

            return notification;

        }
    }

    /**
     * Path for API 24; it also passes the remote input history.
     */
    static class ImplApi24 extends NotificationCompat.ImplApi21 {
        ImplApi24() {
        }

        @Override
        public Notification build(Builder b, BuilderFinisher finish) {
            NotificationApi24.Builder builder = new NotificationApi24.Builder(b.context, b.notification, b.contentTitle, b.contentText, b.contentInfo, b.tickerView, b.number, b.contentIntent, b.fullScreenIntent, b.largeIcon, b.progressMax, b.progress, b.progressIndeterminate, b.showWhen, b.localOnly, b.priority, b.subText, b.ongoing, b.category, b.people, b.extras, b.color, b.visibility, b.publicVersion, b.groupKey, b.groupSummary, b.sortKey, b.remoteInputHistory, b.contentView, b.bigContentView, b.headsUpContentView, b.extraFlags);
            NotificationCompat.addActions(builder, b.actions);

            if (b.extender != null) {
                b.extender.extend(builder);
            }

            Notification notification = finish.finish(b, builder);
            if (b.extender != null) {
                Bundle extras = NotificationCompat.getExtras(notification);
                b.extender.applyExtras(extras);
            }

            return notification;
        }
    }

    /**
     * Path for API 26; it also passes channel id, group alert behavior, shortcut id, timeout,
     * badge and colorized settings.
     */
    static class ImplApi26 extends NotificationCompat.ImplApi24 {
        ImplApi26() {
        }

        @Override
        public Notification build(Builder b, BuilderFinisher finish) {
            NotificationApi26.Builder builder = new NotificationApi26.Builder(b.context, b.notification, b.contentTitle, b.contentText, b.contentInfo, b.tickerView, b.number, b.contentIntent, b.fullScreenIntent, b.largeIcon, b.progressMax, b.progress, b.progressIndeterminate, b.showWhen, b.localOnly, b.priority, b.subText, b.ongoing, b.category, b.people, b.extras, b.color, b.visibility, b.publicVersion, b.groupKey, b.groupSummary, b.sortKey, b.remoteInputHistory, b.contentView, b.bigContentView, b.headsUpContentView, b.channelId, b.groupAlertBehavior, b.shortcutId, b.timeoutAfter, b.showBadge, b.colorized, b.extraFlags);
            NotificationCompat.addActions(builder, b.actions);

            if (b.extender != null) {
                b.extender.extend(builder);
            }

            Notification notification = finish.finish(b, builder);
            if (b.extender != null) {
                Bundle extras = NotificationCompat.getExtras(notification);
                b.extender.applyExtras(extras);
            }
            return notification;

        }
    }
}
