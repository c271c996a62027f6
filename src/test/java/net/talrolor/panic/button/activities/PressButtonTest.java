/*
 * Robolectric tests of the PressButton panic screen, run against the server that AppTestBase
 * exposes as server. registerUser creates the user on the server and commits the preferences a
 * finished registration would leave. pressPanic builds the screen, clicks the panic button, and
 * waits for the button to be enabled again, which marks the end of each round trip. The server
 * logs activation and deactivation posts, and recorded picks out this device's entry by imei. The
 * coordinates passed to setPosition are the ones that appear in the activation record.
 */
package net.talrolor.panic.button.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;
import android.widget.TextView;

import net.talrolor.panic.button.AppTestBase;
import net.talrolor.panic.button.R;
import net.talrolor.panic.button.RestApi;
import net.talrolor.panic.button.utility.Constants;
import net.talrolor.panic.button.utility.PreferenceKey;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.lang.reflect.Field;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Panic alarm. */
public class PressButtonTest extends AppTestBase {

    /**
     * A company name fresh to each run, so the responder this test registers is the only one
     * sharing it.
     */
    private final String company = "Guard " + System.nanoTime();

    /**
     * Map.of maps are immutable and are not HashMaps, so the form is copied into a new HashMap
     * before it is handed to getResponseNew.
     */
    private static void post(String url, Map<String, String> form) {
        new RestApi().getResponseNew(url, new HashMap<>(form));
    }

    // The user this phone registered, and the prefs registration leaves behind.
    private void registerUser() {
        // The mobile number is "m" plus the device id, tying the record to this device.
        post(Constants.REGISTRATION_FIRST_URL, Map.of("user_mobile_no", "m" + deviceId, "user_imei", deviceId,
                "security_company_name", company));
        // Committed synchronously so PressButton, built afterwards, reads status "Activated", the
        // company and notify_responder true.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(PreferenceKey.REGISTRATION_STATUS, "Activated")
                .putString("company_name", company).putBoolean("notify_responder", true).commit();
    }

    /**
     * Linear scan returning the first entry whose "imei" equals deviceId, or null when none
     * matches, which panicRefusedKeepsAlarmOff relies on.
     */
    private Map<String, String> recorded(List<Map<String, String>> list) {
        for (Map<String, String> entry : list) {
            if (deviceId.equals(entry.get("imei")))
                return entry;
        }
        return null;
    }

    /**
     * The button is disabled while the request runs, so waiting for it to be enabled waits out the
     * whole press.
     */
    private PressButton pressPanic() throws Exception {
        PressButton screen = Robolectric.buildActivity(PressButton.class).setup().get();
        screen.findViewById(R.id.panic_button).performClick();
        idleUntil(() -> screen.findViewById(R.id.panic_button).isEnabled());
        return screen;
    }

    /**
     * Also used on panic_button, whose label is read the same way.
     */
    private static String text(PressButton screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void panicAlarm() throws Exception {
        registerUser();
        // An on-duty responder of the same company 1 km away.
        String responder = "r" + deviceId;
        // The responder's contact number and imei are both "r" plus the device id, in the same
        // company as the user.
        new RestApi().postToken(Constants.RESPONDER_REGISTRATION_URL, new JSONObject().put("contact_no", responder)
                .put("password", "x").put("imei", responder).put("security_company", company));
        // Latitude -26.2131 against the user's -26.2041 is 0.009 degrees apart at the same
        // longitude, about 0.009 × 111 km ≈ 1 km; available and logged in are both "1".
        new RestApi().postToken(Constants.RESPONDER_UPDATE_URL, new JSONObject().put("imei", responder).put("lat", "-26.2131")
                .put("lng", "28.0473").put("is_available", "1").put("is_login", "1"));
        setPosition(-26.2041, 28.0473);

        PressButton screen = pressPanic();
        // Only the responder added above is counted.
        assertEquals("Responders near you: 1", text(screen, R.id.status_text));
        assertEquals("STOP ALARM", text(screen, R.id.panic_button));
        Map<String, String> on = recorded(server.getActivations());
        assertEquals("-26.2041", on.get("lat"));
        assertEquals("28.0473", on.get("lng"));
        assertEquals(company, on.get("security_company_name"));

        // A second click on the same button stops the alarm and posts a deactivation.
        screen.findViewById(R.id.panic_button).performClick();
        idleUntil(() -> screen.findViewById(R.id.panic_button).isEnabled());
        assertEquals(company, recorded(server.getDeactivations()).get("security_company_name"));
        assertEquals("Alarm is off.", text(screen, R.id.status_text));
        assertEquals("PANIC", text(screen, R.id.panic_button));

        // Parallel arrays: the button at index i must open the activity at index i, for example
        // btn_news to NewsLandingPage.
        int[] entries = {R.id.btn_map, R.id.btn_report, R.id.btn_profile, R.id.btn_news, R.id.btn_recordings,
                R.id.btn_shop, R.id.btn_responders};
        Class<?>[] screens = {MapActivity.class, ReportActivity.class, Registration.class, NewsLandingPage.class,
                AudioActivity.class, BuyActivity.class, ChooseUserTypeActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // Each click's intent is taken off the started list before the next click, so every
            // check sees only its own button's intent.
            screen.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(screen).getComponent().getClassName());
        }
    }

    // The server refuses an unknown phone: its message is shown and the alarm stays off.
    @Test
    public void panicRefusedKeepsAlarmOff() throws Exception {
        // registerUser is not called, so the server has no user with this imei.
        setPosition(-26.2041, 28.0473);
        PressButton screen = pressPanic();
        assertEquals("User not found", text(screen, R.id.status_text));
        assertEquals("PANIC", text(screen, R.id.panic_button));
        // No activation was recorded for this imei, so recorded returns null.
        assertNull(recorded(server.getActivations()));
    }

    // The responder count call fails (the server answers an error): the alarm is on and the button comes back.
    @Test
    public void responderCountFails() throws Exception {
        registerUser();
        setPosition(-26.2041, 28.0473);
        String url = Constants.RESPONDER_DISTANCE_URL;
        // The static URL is pointed at a "down" path in place of "responder_distance", so the
        // count request gets an error reply.
        Constants.RESPONDER_DISTANCE_URL = url.replace("responder_distance", "down");
        try {
            assertEquals("STOP ALARM", text(pressPanic(), R.id.panic_button));
        } finally {
            // The field is static and shared by every later test, so it is restored even when the
            // assertion fails.
            Constants.RESPONDER_DISTANCE_URL = url;
        }
    }

    // With RECORD_AUDIO the alarm records into PTAlarms while it is on.
    @Test
    public void alarmRecordsItsSound() throws Exception {
        registerUser();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        setPosition(-26.2041, 28.0473);
        PressButton screen = pressPanic();
        // recorder is a private field of PressButton, read by reflection to reach the
        // MediaRecorder shadow.
        Field field = PressButton.class.getDeclaredField("recorder");
        field.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(screen));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // The output must sit directly in a PTAlarms directory with a name ending in "audio.3gpp",
        // for example ".../PTAlarms/xaudio.3gpp".
        assertTrue(recorder.getOutputPath().matches(".*/PTAlarms/[^/]*audio\\.3gpp"));

        screen.findViewById(R.id.panic_button).performClick();
        idleUntil(() -> screen.findViewById(R.id.panic_button).isEnabled());
        // Stopping the alarm releases the recorder, not merely stops it.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }

    // The watch starts PressButton in a new process, with no SplashScreen before it: the map and the report open.
    @Test
    public void mapAndReportAfterAWatchStart() throws Exception {
        registerUser();
        setPosition(-26.2041, 28.0473);
        // The FROM_WEAR extra marks a start from the watch; no SplashScreen is built first in this
        // test.
        PressButton screen = Robolectric.buildActivity(PressButton.class,
                new Intent(app, PressButton.class).putExtra("FROM_WEAR", "FROM_WEAR")).setup().get();
        // Waits for the screen's start-up work to re-enable the button before any entry is
        // clicked.
        idleUntil(() -> screen.findViewById(R.id.panic_button).isEnabled());
        screen.findViewById(R.id.btn_map).performClick();
        // open builds the activity named by the intent PressButton started.
        MapActivity map = open(nextStarted(screen));
        // MapActivity's map field becomes non-null once its map is ready.
        idleUntil(() -> map.map != null);
        screen.findViewById(R.id.btn_report).performClick();
        ReportActivity report = open(nextStarted(screen));
        assertNotNull(report.findViewById(R.id.spinner_type_crime));
    }
}
