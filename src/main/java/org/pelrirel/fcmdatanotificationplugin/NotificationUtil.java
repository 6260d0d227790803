/*
 * Posts a system notification for push data, but only while the app is neither in the foreground
 * nor visible. sendNotification checks the process importance first. It then fills a
 * Notification.Builder with fallback text, big-text style, icons, vibration, sound, lights and a
 * tap action that reopens the app's launcher activity. One id serves as both the PendingIntent
 * request code and the notification id. Any exception is printed and dropped, so callers get no
 * failure signal.
 */
package org.pelrirel.fcmdatanotificationplugin;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;

public class NotificationUtil {

    private static long[] VIBRATION_PATTERN = {500, 400, 300, 700};

    private static String CHANNEL_ID = "channel_id";

    /**
     * Reads this process's importance through getMyMemoryState and treats foreground or visible as
     * on screen; an exception counts as background, so the notification still posts.
     */
    private static Boolean isAppOnForeground() {
        try {
            ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(appProcessInfo);
            return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void sendNotification(final String title, final String message, final int id,
                                        Context context) {
        try {
            // Pushes that arrive while the user sees the app are dropped, not queued.
            if (isAppOnForeground()) {
                return;
            }
            // A null or empty title falls back to a fixed default, and a null message becomes
            // empty text.
            String contentTitle = (title == null || title.isEmpty()) ? "SIEGE: World War II" : title;
            String contentText = (message == null) ? "" : message;
            Notification.Builder builder;
            // Android 8.0 (API 26) and later take a channel id in the builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.large_icon));
            builder.setSmallIcon(R.drawable.small_icon);
            builder.setContentTitle(contentTitle);
            builder.setContentText(contentText);
            builder.setTicker(contentText);

            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.bigText(contentText);
            bigTextStyle.setBigContentTitle(contentTitle);

            builder.setStyle(bigTextStyle);
            builder.setWhen(System.currentTimeMillis());
            builder.setVibrate(VIBRATION_PATTERN);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioManager.STREAM_NOTIFICATION);
            // When tapped, the app's launcher activity comes forward, and CLEAR_TOP with
            // SINGLE_TOP reuses an existing instance instead of stacking a new one.
            Intent contentIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            contentIntent.setAction(Intent.ACTION_MAIN);
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            contentIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // With FLAG_UPDATE_CURRENT, a later push with the same id updates this pending intent
            // instead of creating another.
            builder.setContentIntent(PendingIntent.getActivity(context, id, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setLights(Color.MAGENTA, 1000, 3000);
            builder.setAutoCancel(true);
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(id, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
