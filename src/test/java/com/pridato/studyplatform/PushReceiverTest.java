/*
 * Sends JPush broadcasts to the app and checks the notifications and activity launches that
 * result. push puts a payload into an intent extra and idles the main looper so the broadcast is
 * delivered. shown reads the shadow NotificationManager. The tests cover a stored registration id,
 * one notification per message or notification broadcast with distinct ids, taps and opens
 * reaching MainActivity with the payload, and payloads that are empty or not a JSON object being
 * dropped.
 */
package com.pridato.studyplatform;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.pridato.studyplatform.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest extends TestSupport {
    /**
     * The two payloads have different titles, so each shown notification can be matched back to
     * its payload by title.
     */
    private static final String A = "{\"title\":\"Homework\",\"content\":\"Due today\",\"type\":\"course\",\"tag_value\":\"11\"}";
    private static final String B = "{\"title\":\"Notice\",\"content\":\"New chapter\",\"type\":\"notice\",\"tag_value\":\"7\"}";
    private final Application app = RuntimeEnvironment.getApplication();

    private void push(String action, String extra) {
        app.sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extra));
        // Receivers run on the main looper, so it must be idled before the results can be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> shown() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** Job 6, 18: registration id stored; message and notification each shown; a tap reaches MainActivity. */
    @Test
    public void pushesShowNotificationsThatOpenMainActivity() throws Exception {
        // This broadcast is sent without idling. The next push idles the looper, which delivers
        // this one too.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-1"));
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, A);
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, B);
        assertEquals("reg-1", AppApplication.getSpUtils().getString("STUDY_REGID"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(2, nm.getActiveNotifications().length);
        // Distinct ids show that the second notification did not replace the first.
        assertNotEquals(nm.getActiveNotifications()[0].getId(), nm.getActiveNotifications()[1].getId());
        String[] payloads = {A, B};
        for (String payload : payloads) {
            // Picks the notification whose title appears in the payload, such as Homework for A.
            Notification n = shown().stream().filter(x -> payload.contains(x.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
            // FLAG_AUTO_CANCEL makes a tap dismiss the notification.
            assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
            // Sending the content intent plays the user's tap, and idling lets the launch be
            // recorded.
            n.contentIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            Intent main = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            // A tap carries the raw payload under STUDY_MESSAGEDATA. An opened broadcast, below,
            // carries it under JPush's EXTRA_EXTRA.
            assertEquals(payload, main.getStringExtra("STUDY_MESSAGEDATA"));
        }
    }

    /** Job 6: an empty or non-JSON payload shows nothing. */
    @Test
    public void badPayloadsShowNothing() {
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "not json");
        // [1,2] is valid JSON but is an array, not an object.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "[1,2]");
        assertEquals(0, shown().size());
    }

    /** Job 6: an opened notification opens MainActivity with its bundle. */
    @Test
    public void openedOpensMainActivity() {
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, A);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(A, main.getStringExtra(JPushInterface.EXTRA_EXTRA));
    }
}
