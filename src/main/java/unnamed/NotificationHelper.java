/*
 * Posts simple title-and-text notifications. On API 26 and up, the constructor first registers a
 * channel with id "default", and every builder made on those levels uses that id; older levels set
 * a default priority instead. show() builds through NotificationCompat and posts with the fixed id
 * 1, so each call replaces any notification this app posted with id 1.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;

public class NotificationHelper extends ContextWrapper {
    private NotificationManager manager;

    public NotificationHelper(Context base) {
        super(base);
        if (Build.VERSION.SDK_INT >= 26) {
            createChannel();
        }
    }

    /**
     * Starts from the round launcher icon with auto-cancel on, so tapping the notification
     * dismisses it. show() may then replace the icon and add a content intent.
     */
    private NotificationCompat.Builder createBuilder(String title, String content) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            builder = new NotificationCompat.Builder(getApplicationContext(), "default");
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }

        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(R.mipmap.ic_launcher_round);
        builder.setAutoCancel(true);
        return builder;
    }

    /**
     * 创建通道
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel() {
        // The channel id must match the "default" id that createBuilder passes on API 26 and up.
        NotificationChannel defaultChannel = new NotificationChannel("default", "Default Channel", NotificationManager.IMPORTANCE_DEFAULT);
        defaultChannel.canBypassDnd();
        defaultChannel.enableLights(true); // 闪光
        defaultChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);  // 锁屏不显示通知
        defaultChannel.setLightColor(Color.RED);    // 指示灯颜色
        defaultChannel.canShowBadge();
        defaultChannel.enableVibration(true);   // 震动
        defaultChannel.getAudioAttributes();
        defaultChannel.getGroup();
        defaultChannel.setBypassDnd(true);  // 可否绕过，请勿打扰模式
        defaultChannel.setVibrationPattern(new long[]{100, 100, 200});  // 震动的震动频率
        defaultChannel.shouldShowLights();  //是否会有灯光

        getManager().createNotificationChannel(defaultChannel);
    }

    /**
     * Looks up the system service on first use and reuses it afterwards.
     */
    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    public void show(String title, String content, PendingIntent pendingIntent, Integer icon) {
        NotificationCompat.Builder builder = createBuilder(title, content);
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
        // A null icon keeps the launcher icon from createBuilder; a null intent leaves the
        // notification without a tap action.
        if (icon != null) {
            builder.setSmallIcon(icon);
        }
        int id = 1;
        getManager().notify(id, builder.build());
    }
}
