/*
 * Tests that a Firebase data push handed to NotificationDataService becomes one tappable
 * notification, and that nothing is posted when the push is empty or the app is in the foreground.
 * Each test gets a freshly created service from setUp and reads the NotificationManager that the
 * service posts to. SendPush supplies the push intents and moves the process to the background,
 * which every test expecting output must do before handing in a push. Direct calls to
 * NotificationUtil.sendNotification check how notification ids replace or add entries.
 */
package org.pelrirel.fcmdatanotificationplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationDataServiceTest {
    private NotificationDataService service;
    private NotificationManager manager;

    @Before
    public void setUp() {
        // create() runs the service's onCreate, so handleIntent is called on a started service, as
        // it would be on a device.
        service = Robolectric.buildService(NotificationDataService.class).create().get();
        manager = service.getSystemService(NotificationManager.class);
    }

    /**
     * Fails the test unless exactly one notification is active, so callers can also use it to
     * assert that nothing extra was posted.
     */
    private StatusBarNotification only() {
        StatusBarNotification[] posted = manager.getActiveNotifications();
        assertEquals(1, posted.length);
        return posted[0];
    }

    @Test
    public void dataPushBecomesNotificationThatOpensTheApp() {
        // Confirms the manifest routes the Firebase messaging action to this service, taking the
        // first matching service.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(service.getPackageName());
        assertEquals(NotificationDataService.class.getName(),
                service.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);
        // Without this the app counts as foreground and nothing is posted, as the next test shows.
        SendPush.appInBackground(service);
        service.handleIntent(SendPush.push("Supply drop", "Claim it"));

        StatusBarNotification posted = only();
        Notification n = posted.getNotification();
        // The id is not passed in by the push, so the test only requires it to fall in the range 0
        // to 9999.
        assertTrue(posted.getId() >= 0 && posted.getId() < 10000);
        assertEquals("Supply drop", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Claim it", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Claim it", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.drawable.small_icon, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Robolectric's shadow exposes the intent stored in the PendingIntent, so the tap target
        // can be checked without performing the tap.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_MAIN, tap.getAction());
        assertEquals("android.app.Activity", tap.getComponent().getClassName());
    }

    @Test
    public void emptyPushAndForegroundAppShowNothing() {
        // The app has not been moved to the background here, so even a full push shows nothing.
        service.handleIntent(SendPush.push("Supply drop", "Claim it"));
        assertEquals(0, manager.getActiveNotifications().length);

        SendPush.appInBackground(service);
        // Both keys are absent, so even in the background nothing shows.
        service.handleIntent(SendPush.push(null, null));
        assertEquals(0, manager.getActiveNotifications().length);
    }

    @Test
    public void emptyTitleFallsBackAndMissingMessageIsEmpty() {
        SendPush.appInBackground(service);
        // An unrelated extra keeps the push from being empty, so a notification is still posted
        // despite the blank title and the missing message.
        service.handleIntent(SendPush.push("", null).putExtra("other", "x"));

        Notification n = only().getNotification();
        // An empty title is replaced by a fixed fallback title.
        assertEquals("SIEGE: World War II", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void sendNotificationReplacesSameIdAndAddsAnother() {
        SendPush.appInBackground(service);
        // Both calls use id 42, so the second replaces the first rather than adding a new
        // notification.
        NotificationUtil.sendNotification("First", "one", 42, service);
        NotificationUtil.sendNotification("Second", "two", 42, service);

        assertEquals("Second", only().getNotification().extras.getString(Notification.EXTRA_TITLE));
        // A different id, 7, adds a second entry alongside the one with id 42.
        NotificationUtil.sendNotification("Third", "three", 7, service);
        assertEquals(2, manager.getActiveNotifications().length);
    }
}
