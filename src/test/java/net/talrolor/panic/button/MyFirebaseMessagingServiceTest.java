/*
 * Each case feeds data maps straight into MyFirebaseMessagingService.onMessageReceived. It then
 * checks which screen a tap on the posted notification would open, the extras that intent carries,
 * the stored preferences and the local NEWS_MESSAGE broadcasts. push relies on the service's
 * static NOTIFICATION_ID counter: a posted notification is looked up under the value read before
 * delivery, and an unchanged counter means nothing was posted.
 */
package net.talrolor.panic.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import net.talrolor.panic.button.activities.AdminNotification;
import net.talrolor.panic.button.activities.MapActivity;
import net.talrolor.panic.button.activities.PressButton;
import net.talrolor.panic.button.activities.ResponderNotification;
import net.talrolor.panic.button.utility.PreferenceKey;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Push messages, each route. */
public class MyFirebaseMessagingServiceTest extends AppTestBase {

    private MyFirebaseMessagingService service;
    private Notification posted;

    @Before
    public void startService() {
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The push host delivers the data; returns what tapping the posted notification opens, null when none. */
    private Intent push(String message, String type) {
        int id = MyFirebaseMessagingService.NOTIFICATION_ID;
        // Map.of rejects null values, so a null type is left out of the data rather than stored.
        Map<String, String> data = type == null ? Map.of("message", message) : Map.of("message", message, "type", type);
        service.onMessageReceived(new RemoteMessage(data));
        // Idling the main looper runs the work the service posted there before the result is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        if (MyFirebaseMessagingService.NOTIFICATION_ID == id)
            return null;
        posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        // The saved intent is the one wrapped in the notification's PendingIntent, that is, what a
        // tap starts.
        return shadowOf(posted.contentIntent).getSavedIntent();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void pushMessages() throws Exception {
        // A responder on duty; the push host starts the service with no screen open.
        prefs().edit().putString(PreferenceKey.REGISTRATION_STATUS, "Activated").putBoolean("isResponderLoggedIn", true).commit();
        List<String> news = new ArrayList<>();
        // Collects the message of every NEWS_MESSAGE broadcast; the list is counted at the end of
        // the case.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                news.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter(MyFirebaseMessagingService.NEWS_MESSAGE));

        // Each of these three pushes, whether it has no type, type 3 or type 7, must open
        // AdminNotification carrying its text.
        String[][] admin = {{"Follow-me: Thandi shares her route", null}, {"Patrols doubled tonight", "3"},
                {"Office closed on Friday", "7"}};
        for (String[] pushed : admin) {
            Intent open = push(pushed[0], pushed[1]);
            assertEquals(AdminNotification.class.getName(), screen(open));
            assertEquals(pushed[0], open.getStringExtra("message"));
        }

        // The JSON keys reach the intent under other names: user_name becomes userName, contact_no
        // becomes userContact, current_latitude becomes latitude and current_longitude becomes
        // longitude.
        String alert = new JSONObject().put("user_name", "Thandi Mokoena").put("current_latitude", "-26.2041")
                .put("current_longitude", "28.0473").put("contact_no", "0821234567").put("image", "").toString();
        Intent open = push(alert, "4");
        assertEquals(ResponderNotification.class.getName(), screen(open));
        assertEquals("Thandi Mokoena", open.getStringExtra("userName"));
        assertEquals("0821234567", open.getStringExtra("userContact"));
        assertEquals("-26.2041", open.getStringExtra("latitude"));
        assertEquals("28.0473", open.getStringExtra("longitude"));
        assertEquals("Thandi Mokoena", prefs().getString("name", null));

        // Text before "==" becomes the notification text, and the part after it becomes the
        // ACTION_VIEW data.
        open = push("Read the safety tips==https://news.example.org/tips", null);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://news.example.org/tips", open.getDataString());
        assertEquals("Read the safety tips", posted.extras.getString(Notification.EXTRA_TEXT));

        // After "##", the part before "@" is read as the latitude and the part after it as the
        // longitude, both as doubles.
        open = push("Robbery reported near you##-26.1952@28.0341", null);
        assertEquals(MapActivity.class.getName(), screen(open));
        assertEquals(-26.1952, open.getDoubleExtra("latNotify", 0), 1e-9);
        assertEquals(28.0341, open.getDoubleExtra("longNotify", 0), 1e-9);
        assertTrue(open.getBooleanExtra("isStartedByNotification", false));

        assertEquals("Robbery reported near you##-26.1952@28.0341", prefs().getString(PreferenceKey.NEWS_MESSAGE, null));
        // Six pushes were delivered and each broadcast its message, so the list holds six entries
        // with the map message last.
        assertEquals(6, news.size());
        assertEquals("Robbery reported near you##-26.1952@28.0341", news.get(5));
    }

    // Auto logout, as the push host delivers it: the first message of a newly started service.
    @Test
    public void autoLogoutAsFirstMessage() {
        // With the login flag set, type 5 opens PressButton, clears the flag and stores the text
        // as news.
        prefs().edit().putBoolean("isResponderLoggedIn", true).commit();
        assertEquals(PressButton.class.getName(), screen(push("You have been logged out", "5")));
        assertFalse(prefs().getBoolean("isResponderLoggedIn", true));
        assertEquals("You have been logged out", prefs().getString(PreferenceKey.NEWS_MESSAGE, null));
    }

    // Type 4 is for logged-in responders only; the text markers win over types 5 and 7; unknown types post nothing.
    @Test
    public void pushRoutingOrder() throws Exception {
        // This case sets no login flag before the push.
        assertNull(push(new JSONObject().put("user_name", "X").toString(), "4"));
        assertEquals("https://news.example.org/a", push("See==https://news.example.org/a", "7").getDataString());
        assertEquals(MapActivity.class.getName(), screen(push("Here##1.5@2.5", "5")));
        // Though nothing is posted for type 9, the text still becomes the stored news message.
        assertNull(push("Follow-me with a type", "9"));
        assertEquals("Follow-me with a type", prefs().getString(PreferenceKey.NEWS_MESSAGE, null));
        // A link marker with nothing after it, or a point without "@", still reaches the news.
        assertEquals("", push("Read this==", null).getDataString());
        assertNull(push("Robbery here##-26.1952", null));
        assertEquals("Robbery here##-26.1952", prefs().getString(PreferenceKey.NEWS_MESSAGE, null));
    }
}
