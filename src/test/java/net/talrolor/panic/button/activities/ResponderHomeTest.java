/*
 * Robolectric tests for the responder's home screen, reached through a real login against the test
 * server. registerResponder posts a registration whose password is the MD5 form of "secret1",
 * stores the company name and sets the device position. logIn then types the plain password and
 * builds ResponderHome from the intent the login screen started. stored reads this responder's row
 * back from the server so the tests can check what the screen reported, and field reaches the
 * screen's private timers and tasks so the hourly and auto-logout work can run at once instead of
 * after real delays.
 */
package net.talrolor.panic.button.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.talrolor.panic.button.AppTestBase;
import net.talrolor.panic.button.R;
import net.talrolor.panic.button.RestApi;
import net.talrolor.panic.button.utility.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/** Responder on duty. */
public class ResponderHomeTest extends AppTestBase {

    /**
     * Built as "06" plus the device id, so this class's server row is kept apart from rows made
     * with other prefixes.
     */
    private String contact;
    private SharedPreferences prefs;

    @Before
    public void registerResponder() throws Exception {
        // The screens read the device id from this static field, so it is set directly rather than
        // by passing through PressButton.
        PressButton.imei = deviceId;
        // Static, so a start location left by an earlier test would otherwise carry over into this
        // one.
        ResponderHome.START_LOCATION = null;
        contact = "06" + deviceId;
        // The password is hashed with the activity's own helper, so the plain "secret1" typed at
        // login has to hash to this same value.
        JSONObject json = new JSONObject().put("contact_no", contact).put("first_name", "Ann").put("last_name", "Lee")
                .put("password", ResponderRegistrationActivity.md5Password("secret1")).put("imei", deviceId)
                .put("security_company", "Duty Guard");
        new RestApi().postToken(Constants.RESPONDER_REGISTRATION_URL, json);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit() writes synchronously, so the company name is already stored when the screens
        // read it.
        prefs.edit().putString("company_name", "Duty Guard").commit();
        // The home screen later reports this position, which is why the server's lat is expected
        // to become "-33.9".
        setPosition(-33.9, 18.4);
    }

    // The responder logs in on the login screen, which opens this one.
    private ActivityController<ResponderHome> logIn() throws Exception {
        ResponderLoginActivity login = Robolectric.buildActivity(ResponderLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.responder_contact_num)).setText(contact);
        ((EditText) login.findViewById(R.id.responder_password)).setText("secret1");
        login.findViewById(R.id.responder_login_btn).performClick();
        // Building ResponderHome from the started intent passes on whatever extras the login
        // screen put in it.
        return Robolectric.buildActivity(ResponderHome.class, nextStarted(login)).setup();
    }

    /**
     * Returns the named value from the server row whose contact_no matches, or null while no such
     * row exists; all values compare as strings.
     */
    private String stored(String key) {
        for (Map<String, String> r : server.getResponders())
            if (contact.equals(r.get("contact_no")))
                return r.get(key);
        return null;
    }

    /**
     * Throws NoSuchFieldException if the private field is renamed, which fails the test rather
     * than skipping the check.
     */
    private static Object field(ResponderHome home, String name) throws Exception {
        Field field = ResponderHome.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(home);
    }

    /**
     * Replaces the list of running processes with a single entry for this pid, marked foreground
     * or cached; the on-duty check chooses between a dialog and a notification from this.
     */
    private void inFront(boolean front) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void responderOnDuty() throws Exception {
        ActivityController<ResponderHome> screen = logIn();
        ResponderHome home = screen.get();
        assertEquals("Welcome Ann Lee", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        assertEquals("Your last login time is, " + prefs.getString("lastLoginTime", null),
                ((TextView) home.findViewById(R.id.userLastLogin)).getText().toString());
        // Once logged in, the screen has to mark the responder available ("1") and send the first
        // position.
        idleUntil(() -> "1".equals(stored("is_available")) && "-33.9".equals(stored("lat")));

        setPosition(-33.95, 18.45);
        // Moving the device and then advancing the main looper's clock by one minute is enough for
        // a fresh position to reach the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        idleUntil(() -> "-33.95".equals(stored("lat")) && "18.45".equals(stored("lng")));

        home.findViewById(R.id.res_home_logout_btn).performClick();
        Intent next = nextStarted(home);
        assertEquals(PressButton.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("FROM_RESPONDER", false));
        assertFalse(prefs.getBoolean("isResponderLoggedIn", true));
        // Logging out has to set availability back to "0" on the server, as well as clear the
        // local logged-in flag.
        assertEquals("0", stored("is_available"));
        // Once the screen is gone its hourly on-duty timer is cancelled.
        screen.destroy();
        Timer timer = (Timer) field(home, "mTimer");
        // Timer.schedule throws IllegalStateException only on a cancelled timer, which is how the
        // test proves that destroy() cancelled it.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {}
        }, 1));
    }

    // Each hour: a notification when the app is behind, a dialog when in front; no answer in 10 s logs off.
    @Test
    public void hourlyOnDutyCheck() throws Exception {
        ResponderHome home = logIn().get();
        idleUntil(() -> "1".equals(stored("is_available")));
        // With the process cached, the check has to post a notification rather than show a dialog.
        inFront(false);
        ((TimerTask) field(home, "mOnDutyTask")).run();
        // The task runs on the test thread, so idle() then runs whatever it queued on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(1);
        assertEquals("On Duty Check", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Are you still on duty?", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification's channel has to exist as well, or newer Android versions would not
        // show the notification.
        assertNotNull(nm.getNotificationChannel(notification.getChannelId()));

        inFront(true);
        ((TimerTask) field(home, "mOnDutyTask")).run();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Are you on duty?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        ((Timer) field(home, "mAutoLogoutTimer")).cancel();
        ((Timer) field(home, "mTimer")).cancel();
        ((TimerTask) field(home, "autoLogoutTask")).run();
        Intent next = nextStarted(home);
        // The auto-logout has to dismiss the unanswered dialog before it sends the responder back
        // to PressButton.
        assertFalse(dialog.isShowing());
        assertEquals(PressButton.class.getName(), next.getComponent().getClassName());
        assertFalse(prefs.getBoolean("isResponderLoggedIn", true));
        assertEquals("0", stored("is_available"));
    }
}
