/*
 * Drives the first registration form against the test server and checks each outcome: a new
 * number, a number already on record, fields refused on the phone, a refusal from the server, and
 * a request that times out. register fills in and submits a fresh form. replyDialog waits for the
 * first dialog that is not the progress dialog. serverUser finds the server's record for the
 * test's number. Each test instance carries its own mobile number, so records left on the server
 * under other numbers never match.
 */
package net.talrolor.panic.button.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import net.talrolor.panic.button.AppTestBase;
import net.talrolor.panic.button.R;
import net.talrolor.panic.button.RestApi;
import net.talrolor.panic.button.utility.Constants;
import net.talrolor.panic.button.utility.MyVolley;
import net.talrolor.panic.button.utility.PreferenceKey;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** First registration. */
public class InitialRegistrationTest extends AppTestBase {

    /**
     * "07" followed by nanoTime mod 10⁹. For example, nanoTime 12345678901234 gives "07678901234";
     * a small remainder gives fewer digits.
     */
    private final String mobile = "07" + System.nanoTime() % 1_000_000_000L;

    private InitialRegistration register(String first, String last, String number) {
        // Builds a new screen on every call, so the loop in emptyAndZeroOnlyFieldsRefused checks
        // each case on a fresh form.
        InitialRegistration screen = Robolectric.buildActivity(InitialRegistration.class).setup().get();
        ((EditText) screen.findViewById(R.id.firstName)).setText(first);
        ((EditText) screen.findViewById(R.id.lastName)).setText(last);
        ((EditText) screen.findViewById(R.id.mobile_no)).setText(number);
        screen.findViewById(R.id.initial_register_btn).performClick();
        return screen;
    }

    private static AlertDialog replyDialog() throws Exception {
        // ProgressDialog is an AlertDialog subclass, so the wait skips it until the reply dialog
        // becomes the latest.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Returns null when the server holds no user with this number, which
     * emptyAndZeroOnlyFieldsRefused relies on.
     */
    private Map<String, String> serverUser() {
        for (Map<String, String> user : server.getUsers()) {
            if (mobile.equals(user.get("user_mobile_no"))) {
                return user;
            }
        }
        return null;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void firstRegistration() throws Exception {
        InitialRegistration screen = register("Thandi", "Mokoena", mobile);
        AlertDialog review = replyDialog();
        assertEquals("Thank you for registration, your status is being reviewed.", shadowOf(review).getMessage());
        review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(NewsLandingPage.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
        Map<String, String> user = serverUser();
        assertEquals(deviceId, user.get("user_imei"));
        assertEquals("Thandi", user.get("user_fname"));
        assertEquals("Pending", user.get("reg_status"));
        // The server's user id is stored locally as an int; the default 0 would show it was never
        // written.
        assertEquals(Integer.parseInt(user.get("user_id")), prefs().getInt(PreferenceKey.USER_ID, 0));
        assertEquals(mobile, prefs().getString(PreferenceKey.MOBILE_NO, null));
    }

    @Test
    public void knownNumberRoutedByRegStatus() throws Exception {
        HashMap<String, String> first = new HashMap<>();
        first.put("user_mobile_no", mobile);
        // The number is first registered from another IMEI, so submitting the form finds an
        // existing user instead of creating one.
        first.put("user_imei", "old" + deviceId);
        first.put("security_company_name", "Example Security Company");
        // The reply's user_info.user_id is needed below to post the second registration step for
        // the same user.
        String id = new JSONObject(new RestApi().getResponseNew(Constants.REGISTRATION_FIRST_URL, first))
                .getJSONObject("user_info").getString("user_id");
        InitialRegistration screen = register("Thandi", "Mokoena", mobile);
        assertEquals(NewsLandingPage.class.getName(), nextStarted(screen).getComponent().getClassName());
        // A known pending number gets no reply dialog, so the latest dialog is still the progress
        // dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertEquals("Pending", prefs().getString(PreferenceKey.REGISTRATION_STATUS, null));

        HashMap<String, String> second = new HashMap<>();
        second.put("user_id", id);
        second.put("user_imei", deviceId);
        second.put("home_latitude", "-26.2041");
        second.put("home_longitude", "28.0473");
        second.put("radius", "5");
        // Duplicates and blanks are included on purpose. The restored contact slots keep blanks as
        // empty strings, while the numbers set keeps one copy of 0821111111 and leaves the blanks
        // out.
        String[] contacts = {"0821111111", "0822222222", "0821111111", "", ""};
        String[] keys = {"first_contact", "second_contact", "third_contact", "fourth_contact", "fifth_contact"};
        for (int i = 0; i < keys.length; i++) {
            second.put(keys[i], contacts[i]);
        }
        new RestApi().getResponseNew(Constants.REGISTRATION_SECOND_URL, second);
        // Once activated, a reinstall restores contacts and home, then opens the panic button.
        prefs().edit().clear().commit();
        screen = register("Thandi", "Mokoena", mobile);
        assertEquals(PressButton.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals(app.getString(R.string.already_registered), ShadowToast.getTextOfLatestToast());
        assertEquals("Activated", prefs().getString(PreferenceKey.REGISTRATION_STATUS, null));
        assertEquals("0822222222", prefs().getString("contact2", null));
        assertEquals("", prefs().getString("contact5", null));
        assertEquals(new HashSet<>(Arrays.asList("0821111111", "0822222222")), prefs().getStringSet("numbers", null));
        assertEquals("-26.2041", prefs().getString("lat", null));
        assertEquals("28.0473", prefs().getString("log", null));
        assertEquals("Example Security Company", prefs().getString("company_name", null));
    }

    @Test
    public void emptyAndZeroOnlyFieldsRefused() throws Exception {
        // Each case holds first name, surname, number, the field expected to show the error, and
        // its message. "0000" is not empty but is all zeros, and it is refused as well.
        Object[][] cases = {{"", "Mokoena", mobile, R.id.firstName, "First name required!"},
                {"Thandi", "", mobile, R.id.lastName, "Surname required!"},
                {"Thandi", "Mokoena", "", R.id.mobile_no, "Mobile number required!"},
                {"Thandi", "Mokoena", "0000", R.id.mobile_no, "Please enter correct Mobile number required!"}};
        for (Object[] c : cases) {
            InitialRegistration screen = register((String) c[0], (String) c[1], (String) c[2]);
            EditText field = screen.findViewById((Integer) c[3]);
            // String.valueOf turns a missing error into "null", so the comparison fails with a
            // readable message.
            assertEquals(c[4], String.valueOf(field.getError()));
            assertTrue(field.hasFocus());
        }
        // Idles so any request the form might have queued has a chance to show a dialog or reach
        // the server before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(serverUser());
    }

    @Test
    public void serverRefusalShownAsIs() throws Exception {
        // Spaces get past the phone's own checks and are refused by the server, whose message is
        // shown unchanged.
        InitialRegistration screen = register("Thandi", "Mokoena", "   ");
        AlertDialog refusal = replyDialog();
        assertEquals("Mobile number is required", shadowOf(refusal).getMessage());
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(refusal.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        // No stored user id means nothing from the refused reply was saved.
        assertFalse(prefs().contains(PreferenceKey.USER_ID));
    }

    // A registration POST that times out is not sent again (a resend would register twice).
    @Test
    public void timedOutRegistrationNotResent() throws Exception {
        register("Thandi", "Mokoena", mobile);
        // The request queue is a private field, so it is read by reflection to reach the queued
        // request.
        Field queue = MyVolley.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        List<Request<?>> queued = new ArrayList<>();
        // Cancelled as it is taken, so its reply never reaches a later test's main looper.
        ((RequestQueue) queue.get(MyVolley.getInstance(app))).cancelAll(queued::add);
        try {
            // Volley's retry rethrows the error once no attempts are left; reaching fail means one
            // more send was allowed.
            queued.get(0).getRetryPolicy().retry(new TimeoutError());
            fail("sent again after a timeout");
        } catch (TimeoutError expected) {
        }
    }
}
