/*
 * Robolectric tests that drive the NewsLandingPage activity against the server reached through
 * RestApi, using the app context, deviceId, nextStarted and idleUntil from AppTestBase. Each test
 * seeds the default shared preferences, builds the activity, clicks through it, and then checks
 * two things: which activity it starts next, and what it leaves in preferences. Which screen comes
 * next depends on how far the mobile number got through server registration. Step one alone leads
 * to Registration, step two leads to PressButton, and a number the server lacks leads to
 * InitialRegistration. A missing network leads to a dialog that closes the screen.
 */
package net.talrolor.panic.button.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.talrolor.panic.button.AppTestBase;
import net.talrolor.panic.button.R;
import net.talrolor.panic.button.RestApi;
import net.talrolor.panic.button.utility.Constants;
import net.talrolor.panic.button.utility.PreferenceKey;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

/** Registration status and news. */
public class NewsLandingPageTest extends AppTestBase {

    /**
     * "06" followed by the nanosecond clock modulo 1,000,000,000, so up to nine more digits; a
     * clock ending in ...123456789 gives "06123456789", which changes from run to run.
     */
    private final String mobile = "06" + System.nanoTime() % 1_000_000_000L;

    /**
     * The app's default preference store, the same one NewsLandingPage reads at creation, as the
     * "Stored news" check shows.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Runs only the first registration step and returns user_id from the reply's user_info object;
     * a reply without those keys throws JSONException and fails the test.
     */
    private String registerOnServer() throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("user_mobile_no", mobile);
        form.put("user_imei", deviceId);
        form.put("security_company_name", "Example Security Company");
        return new JSONObject(new RestApi().getResponseNew(Constants.REGISTRATION_FIRST_URL, form))
                .getJSONObject("user_info").getString("user_id");
    }

    /**
     * commit writes the number synchronously, so the activity built on the next line already sees
     * it; the activity is returned so callers can inspect what its click started.
     */
    private NewsLandingPage completeRegistration(String number) {
        prefs().edit().putString(PreferenceKey.MOBILE_NO, number).commit();
        NewsLandingPage page = Robolectric.buildActivity(NewsLandingPage.class).setup().get();
        page.findViewById(R.id.complete_registration_page_button).performClick();
        return page;
    }

    @Test
    public void registrationStatusAndNews() throws Exception {
        // After only the first step the server holds this number as an incomplete registration,
        // which sends completion to Registration below.
        registerOnServer();
        prefs().edit().putString(PreferenceKey.NEWS_MESSAGE, "Stored news").commit();
        NewsLandingPage page = Robolectric.buildActivity(NewsLandingPage.class).setup().get();
        TextView news = page.findViewById(R.id.reg_current_status_txt);
        assertEquals("Stored news", news.getText().toString());
        String pushed = "Your profile status is changed, please complete your registration";
        // Local broadcast with action "NEWS_MESSAGE" and a "message" extra; delivery is posted to
        // the main looper, so the looper is idled before the text is checked.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("NEWS_MESSAGE").putExtra("message", pushed));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pushed, news.getText().toString());
        // The pushed text replaces the label and is also shown in an alert dialog.
        assertEquals(pushed, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Completing with the step-one number starts Registration, finishes this page, and stores
        // "Pending" for the status.
        page = completeRegistration(mobile);
        assertEquals(Registration.class.getName(), nextStarted(page).getComponent().getClassName());
        assertTrue(page.isFinishing());
        assertEquals("Pending", prefs().getString(PreferenceKey.REGISTRATION_STATUS, null));
        // The default passed is true, so this passes only if check_load was actually written as
        // false.
        assertFalse(prefs().getBoolean("check_load", true));
    }

    @Test
    public void routingByRegStatus() throws Exception {
        // The second registration step, which adds the home point and radius for the user_id from
        // step one; after it the same number routes to PressButton.
        HashMap<String, String> second = new HashMap<>();
        second.put("user_id", registerOnServer());
        second.put("user_imei", deviceId);
        second.put("home_latitude", "-33.9249");
        second.put("home_longitude", "18.4241");
        second.put("radius", "10");
        new RestApi().getResponseNew(Constants.REGISTRATION_SECOND_URL, second);
        NewsLandingPage page = completeRegistration(mobile);
        Intent next = nextStarted(page);
        assertEquals(PressButton.class.getName(), next.getComponent().getClassName());
        // Tests the single FLAG_ACTIVITY_CLEAR_TASK bit, so other flags on the intent do not
        // matter.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Company name and home coordinates are copied from the server record into preferences
        // under "company_name", "lat" and "log".
        assertEquals("Example Security Company", prefs().getString("company_name", null));
        assertEquals("-33.9249", prefs().getString("lat", null));
        assertEquals("18.4241", prefs().getString("log", null));

        // A number the server no longer knows: told so, the phone's data cleared, back to the start.
        page = completeRegistration("09" + mobile);
        // ProgressDialog is a subclass of AlertDialog, so the wait must skip it to reach the
        // dialog that carries the server's answer.
        idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog removed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.user_deleted_msg), shadowOf(removed).getMessage());
        // Confirming the removal dialog starts InitialRegistration and wipes the preference store.
        removed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(InitialRegistration.class.getName(), nextStarted(page).getComponent().getClassName());
        // getAll() being empty means every key is gone, MOBILE_NO included, not just the
        // registration keys.
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void noConnectionClosesScreen() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active NetworkInfo is how the shadow reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        NewsLandingPage page = Robolectric.buildActivity(NewsLandingPage.class).setup().get();
        // The offline dialog is raised during setup, so it is already the latest one when the
        // build returns.
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Check your internet connection!", shadowOf(offline).getMessage());
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs anything the button click posted to the main looper before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }
}
