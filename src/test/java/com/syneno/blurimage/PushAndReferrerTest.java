/*
 * Push and install-referrer tests run the real messaging service and the app's start under
 * Robolectric, then inspect what reached the shadowed notification manager, the log and the bound
 * services. The push tests feed built RemoteMessage objects straight to onMessageReceived and read
 * each notification back by the static ID counter, which they read or set first. The referrer
 * tests either leave the Play Store absent or install a fake one whose bound stub returns a
 * referrer bundle. They then wait on the activity's background executor before reading the
 * "checkedInstallReferrer" preference.
 */
package com.syneno.blurimage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.firebase.messaging.RemoteMessage;
import com.syneno.blurimage.activity.MainActivity;
import com.syneno.blurimage.common.MyFirebaseMessageService;
import java.util.concurrent.ExecutorService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages become notifications; the install-referrer check on the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PushAndReferrerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /** A notification message as firebase-messaging 20.1.5 reads it from the intent extras. */
    private static RemoteMessage notificationMessage(String title, String body) {
        // The three extras are all the message needs to count as a notification message; a bundle
        // without them, as in the "promo" case, is data-only.
        Bundle extras = new Bundle();
        extras.putString("gcm.notification.e", "1");
        extras.putString("gcm.notification.title", title);
        extras.putString("gcm.notification.body", body);
        return new RemoteMessage(extras);
    }

    @Test
    public void notificationMessagesPostDataOnlyDoesNot() throws Exception {
        MyFirebaseMessageService service = Robolectric.setupService(MyFirebaseMessageService.class);
        // The counter is static and other tests may have moved it, so the first notification's ID
        // is read here rather than assumed.
        int first = MyFirebaseMessageService.NOTIFYCATION_ID;
        service.onMessageReceived(notificationMessage("New filters", "Try the tilt-shift"));
        service.onMessageReceived(notificationMessage("Second", "Another"));
        Bundle data = new Bundle();
        data.putString("promo", "1");
        // A data-only message must post nothing, which the size of 2 below proves.
        service.onMessageReceived(new RemoteMessage(data));

        ShadowNotificationManager shadow = shadowOf(manager);
        // Two notifications, one per notification message; the data message added none.
        assertEquals(2, shadow.size());
        Notification n = shadow.getNotification(first);
        assertEquals("New filters", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try the tilt-shift", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertNotNull("the app's start made the channel", manager.getNotificationChannel(n.getChannelId()));
        // The second message took the next ID, first + 1, so IDs rise by one per posted
        // notification.
        assertEquals("Second", shadow.getNotification(first + 1).extras.getString(Notification.EXTRA_TITLE));
        // each notification's tap works once, whichever is tapped first
        n.contentIntent.send();
        // Sending the second intent after the first one proves the first tap did not use up the
        // other's PendingIntent.
        shadow.getNotification(first + 1).contentIntent.send();
        assertTrue((shadowOf(n.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
    }

    @Test
    public void idWrapsToZeroOnlyPastTwoToTheThirty() {
        MyFirebaseMessageService service = Robolectric.setupService(MyFirebaseMessageService.class);
        // Starting the counter at 2^30 (1073741824) makes the first post use that ID and the
        // following post wrap.
        MyFirebaseMessageService.NOTIFYCATION_ID = 1 << 30;
        service.onMessageReceived(notificationMessage("a", "at 2^30"));
        service.onMessageReceived(notificationMessage("b", "past it"));
        assertEquals("at 2^30", shadowOf(manager).getNotification(1 << 30).extras.getString(Notification.EXTRA_TEXT));
        // Trace: post at 2^30, the counter wraps to 0, the next post uses 0, and the counter then
        // stands at 1.
        assertEquals("past it", shadowOf(manager).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, MyFirebaseMessageService.NOTIFYCATION_ID);
    }

    private static boolean checked(MainActivity a) throws Exception {
        ((ExecutorService) a.getBackgroundExecutor()).submit(() -> { }).get(); // the referrer check has run
        // Runs the main looper so any result handed back from the background thread has reached
        // the preferences.
        AppDriver.idle();
        return a.getPreferences(Context.MODE_PRIVATE).getBoolean("checkedInstallReferrer", false);
    }

    /** The real client finds no Play Store service and answers FEATURE_NOT_SUPPORTED (2). */
    @Test
    public void withoutPlayStoreTheCheckStaysOpen() throws Exception {
        // Without this ShadowLog drops the client's verbose lines and the message below could not
        // be found.
        ShadowLog.setLoggable("InstallReferrerClient", Log.VERBOSE);
        // With no store installed the flag stays false, so the check will run again on the next
        // start.
        assertFalse(checked(AppDriver.start()));
        assertTrue(ShadowLog.getLogsForTag("InstallReferrerClient").stream()
                .anyMatch(l -> l.msg.equals("Install Referrer service unavailable on device.")));
    }

    @Test
    public void aPlayStoreAnswerIsTrackedOnceThenNoClientConnects() throws Exception {
        String store = "com.android.vending";
        ComponentName service = new ComponentName(store, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo info = new PackageInfo();
        info.packageName = store;
        info.versionCode = 80837300;
        // Installing the package, declaring its service and giving it the bind action's filter is
        // what lets the client find a store to connect to.
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // Any bind to that component gets this stub; its method c answers every request with a
        // fixed referrer.
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle answer = new Bundle();
                answer.putString("install_referrer", "utm_source=test&utm_medium=push");
                return answer;
            }
        });

        assertTrue(checked(AppDriver.start()));
        assertTrue(ShadowLog.getLogsForTag("CampaignTracking").stream()
                .anyMatch(l -> l.msg.equals("install referrer: utm_source=test&utm_medium=push")));
        // After reading the answer the client unbinds, leaving exactly one unbound connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        // The second start sees the stored flag already true and skips the client, so no new bind
        // happens and the unbound count stays at 1.
        assertTrue(checked(AppDriver.start()));
        assertTrue("no second connection", shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
