/*
 * Runs one push through NotificationDataService from the command line, acting as the host app, and
 * prints every notification that results. The send test reads title, message and id from system
 * properties. When id is absent the values travel as a push intent through handleIntent, and when
 * id is present they go straight to NotificationUtil.sendNotification. The static helpers are
 * shared with NotificationDataServiceTest.
 */
package org.pelrirel.fcmdatanotificationplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The start: plays the host's part for one push (see README) and prints what is posted. */
@RunWith(RobolectricTestRunner.class)
public class SendPush {

    /** Robolectric reports the app as foreground, where nothing shows: put it in the background. */
    static void appInBackground(Context context) {
        // Registers a single process entry with this process's pid at cached importance, so a
        // lookup of the process's own importance finds it in the background.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(List.of(info));
    }

    /** A data push as Firebase delivers it; a null value is an absent key. */
    static Intent push(String title, String message) {
        // This is the action Firebase uses to deliver incoming data messages.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        if (title != null) {
            intent.putExtra("title", title);
        }
        if (message != null) {
            intent.putExtra("message", message);
        }
        return intent;
    }

    @Test
    public void send() {
        NotificationDataService service = Robolectric.buildService(NotificationDataService.class).create().get();
        appInBackground(service);
        // Without an id, unset title or message properties become absent keys, and if both are
        // missing nothing is posted. With an id, Integer.parseInt throws NumberFormatException on
        // a value that is not a number.
        String id = System.getProperty("id");
        if (id == null) {
            service.handleIntent(push(System.getProperty("title"), System.getProperty("message")));
        } else {
            NotificationUtil.sendNotification(System.getProperty("title"), System.getProperty("message"), Integer.parseInt(id), service);
        }
        // Prints one line per active notification, and nothing at all when the push posted
        // nothing.
        for (StatusBarNotification posted : service.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification n = posted.getNotification();
            System.out.println("id " + posted.getId() + " | title " + n.extras.getString(Notification.EXTRA_TITLE)
                    + " | text " + n.extras.getString(Notification.EXTRA_TEXT)
                    + " | tap opens " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }
}
