/*
 * Posts text notifications that open a given PendingIntent, through one shared instance holding a
 * Context and a NotificationManager. On Android O and later the constructor creates and registers
 * a channel, and every notification is posted on it. Older versions use the compat builder with
 * high priority, default sound and lights instead. Both public show methods go through one private
 * method that differs only in whether the notification is ongoing.
 */
package com.pridato.studyplatform.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.pridato.studyplatform.R;

public class NotificationTools {

    private static NotificationTools instance;

    private Context context;

    private NotificationChannel channel;

    private NotificationManager mNotificationManager;

    /**
     * Double-checked locking builds the instance on the first call; the context and manager passed
     * on later calls are ignored because the first ones are kept.
     */
    public static NotificationTools getInstance(Context context, NotificationManager mNotificationManager) {
        if (instance == null) {
            synchronized (NotificationTools.class) {
                if (instance == null) {
                    instance = new NotificationTools(context, mNotificationManager);
                }
            }
        }
        return instance;
    }

    public NotificationTools(Context context, NotificationManager mNotificationManager) {
        this.context = context;
        this.mNotificationManager = mNotificationManager;
        // channel is always null here because the object is new, so on O and later each
        // construction builds and registers the channel.
        if (channel == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            initNotificationChennal();
            mNotificationManager.createNotificationChannel(channel);
        }

    }


    public void ShowNotification(String title, String content, int notifyID, PendingIntent pendingIntent) {
        show(title, content, notifyID, pendingIntent, false);
    }

    /**
     * The same, but ongoing and not auto-cancelled: it stays until the app removes it.
     */
    public void ShowNoCancleNotification(String title, String content, int notifyID, PendingIntent pendingIntent) {
        show(title, content, notifyID, pendingIntent, true);
    }

    /**
     * Posting with a notifyID already in use replaces that notification. ongoing sets two flags at
     * once: an ongoing notification is not auto-cancelled, while a normal one is cancelled when
     * tapped.
     */
    private void show(String title, String content, int notifyID, PendingIntent pendingIntent, boolean ongoing) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(context, channel.getId())
                    .setContentTitle(title)
                    .setChannelId(channel.getId())
                    .setContentText(content)
                    .setAutoCancel(!ongoing).setOngoing(ongoing)
                    .setSmallIcon(R.mipmap.icon_512)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setStyle(new Notification.BigTextStyle().bigText(content));
            mNotificationManager.notify(notifyID, builder.build());
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.icon_512)
                    .setAutoCancel(!ongoing).setOngoing(ongoing)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(content));
            // Only from API 20 is the notification put in the fixed group and marked as that
            // group's summary.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                builder.setGroup("STUDY_NOTIFICATION").setGroupSummary(true);
            }
            mNotificationManager.notify(notifyID, builder.build());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void initNotificationChennal() {
        // The channel id is fixed, so all instances register the same channel; the system keeps
        // the settings of a channel that already exists, so the settings below take full effect
        // only the first time it is created.
        String id = "tubaozi_" + 1;
        String name = "\u571F\u5305\u5B50";
        String description = "\u571F\u5305\u5B50\u901A\u77E5";
        int importance = NotificationManager.IMPORTANCE_HIGH;

        channel = new NotificationChannel(id, name, importance);
        channel.setBypassDnd(true);
        channel.canBypassDnd();
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        channel.setDescription(description);
        channel.setName(description);
        channel.setShowBadge(true);
        channel.enableLights(true);
        channel.setLightColor(Color.WHITE);
        channel.enableVibration(true);
        // The pattern waits 500 ms, vibrates for 300 ms, then pauses for 500 ms.
        channel.setVibrationPattern(new long[]{500, 300, 500});

    }
}
