/*
 * Exercises the crime map against the test server. Before each test the device is registered with
 * a home at its own latitude and marked activated in preferences. addCrime posts crimes a little
 * north of that home, and openMap goes through the splash screen, builds the map and waits for the
 * expected marker count. In these tests the home is the first marker and crimes follow in the
 * order posted. The tests cover icons and titles, the info panel and share text, refresh, the
 * current-location marker, recovery after a failed fetch, and the checks behind the my-location
 * button.
 */
package net.talrolor.panic.button.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import net.talrolor.panic.button.AppTestBase;
import net.talrolor.panic.button.R;
import net.talrolor.panic.button.RestApi;
import net.talrolor.panic.button.utility.Constants;
import net.talrolor.panic.button.utility.PreferenceKey;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Crime map. */
public class MapActivityTest extends AppTestBase {

    /**
     * Static, so the count carries across test instances: the first home is at latitude 63, the
     * next at 64, and so on.
     */
    private static int homes;
    private double lat;
    /**
     * Every home and crime uses this longitude; only the latitude varies.
     */
    private final double lng = -30;
    /**
     * Crimes added in this test. Each new one sits 0.001° further north than the last, so no two
     * markers share a point.
     */
    private int crimes;

    /**
     * Takes keys and values in alternating order, so the argument count must be even.
     */
    private static String post(String url, String... fields) {
        HashMap<String, String> form = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2)
            form.put(fields[i], fields[i + 1]);
        return new RestApi().getResponseNew(url, form);
    }

    // A user registered with a home of their own, far from other tests' crimes, as Registration leaves the phone.
    @Before
    public void registerUser() {
        // The static alert list outlives a test, so it is reset before each one.
        MapActivity.listMapAlerts = null;
        lat = 62 + ++homes;
        post(Constants.REGISTRATION_FIRST_URL, "user_fname", "Ann", "user_lname", "Lee", "user_mobile_no", deviceId,
                "user_imei", deviceId, "security_company_name", "Map Guard");
        post(Constants.REGISTRATION_SECOND_URL, "user_imei", deviceId, "home_latitude", "" + lat,
                "home_longitude", "" + lng, "radius", "5", "security_company_name", "Map Guard");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(PreferenceKey.REGISTRATION_STATUS, "Activated")
                .putString("lat", "" + lat).putString("log", "" + lng).putString("company_name", "Map Guard").commit();
    }

    private void addCrime(String type, int minutesAgo) throws Exception {
        // The long literal keeps the product in long arithmetic: 300 minutes gives 18,000,000 ms.
        Date at = new Date(System.currentTimeMillis() - minutesAgo * 60_000L);
        // Pre-increment places the first crime at lat + 0.001, the second at lat + 0.002, and so
        // on.
        JSONObject crime = new JSONObject().put("imei", deviceId).put("lat", "" + (lat + ++crimes * 0.001))
                .put("lng", "" + lng).put("type", type).put("actual", "1").put("description", "seen").put("privacy", "0")
                .put("date", new SimpleDateFormat("dd-MM-yyyy").format(at))
                .put("time", new SimpleDateFormat("HH:mm:ss").format(at));
        new RestApi().postToken(Constants.ADD_CRIMES_URL, crime);
    }

    /**
     * crimes is the expected number of crime markers, and the home makes the target crimes + 1.
     * Passing -1 waits for a map with no markers at all, which is the failed-fetch case.
     */
    private MapActivity openMap(int crimes) throws Exception {
        // The start routes an activated user to PressButton; the map is opened from there.
        assertEquals(PressButton.class.getName(),
                nextStarted(Robolectric.buildActivity(SplashScreen.class).setup().get()).getComponent().getClassName());
        MapActivity screen = Robolectric.buildActivity(MapActivity.class).setup().get();
        // The map is created asynchronously, so the condition waits for it to exist before
        // counting its markers.
        idleUntil(() -> screen.map != null && screen.map.getMarkers().size() == crimes + 1);
        return screen;
    }

    @Test
    public void crimeMap() throws Exception {
        addCrime("ARMED ROBBERY", 5);
        MapActivity screen = openMap(1);
        List<Marker> markers = screen.map.getMarkers();
        assertEquals(R.drawable.user_home, markers.get(0).getIcon().getResourceId());
        assertEquals(lat, markers.get(0).getPosition().latitude, 1e-9);
        Marker crime = markers.get(1);
        assertEquals(R.drawable.ic_armed_robbery_red, crime.getIcon().getResourceId());
        // The title starts with the type and a full stop; the rest of the title is not checked.
        assertTrue(crime.getTitle().startsWith("ARMED ROBBERY."));

        // Calls the registered listener directly, as a tap on the marker would.
        screen.map.getOnMarkerClickListener().onMarkerClick(crime);
        assertEquals(crime.getTitle(), ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // Back with the panel open only closes the panel.
        screen.map.getOnInfoWindowClickListener().onInfoWindowClick(crime);
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(View.GONE, screen.findViewById(R.id.dragView).getVisibility());
        screen.findViewById(R.id.share_crime_info_window).performClick();
        // The started intent wraps the send intent under EXTRA_INTENT, so the share text is read
        // from the inner intent.
        Intent send = nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        String id = null;
        // With one crime posted so far, this device has one matching record, and its id goes into
        // the share link.
        for (Map<String, String> c : server.getCrimes())
            if (deviceId.equals(c.get("imei")))
                id = c.get("crime_id");
        assertEquals(screen.getString(R.string.share_crime_text) + " " + server.baseUrl() + "/panic-app/crime.php?id=" + id,
                send.getStringExtra(Intent.EXTRA_TEXT));

        // The crime is five hours old, yet it still appears after refresh: home plus two crimes
        // makes three markers.
        addCrime("FRAUD", 300);
        screen.findViewById(R.id.refresh).performClick();
        idleUntil(() -> screen.map.getMarkers().size() == 3);

        // The fix equals the home, so my-location stores the home latitude as a string in the
        // screen's latitude field.
        setPosition(lat, lng);
        screen.findViewById(R.id.my_location).performClick();
        assertEquals(String.valueOf(lat), screen.latitude);
        // When the phone moves, its fix reaches the map as the "Current location" marker.
        setPosition(lat + 0.01, lng);
        // Index 3 follows the home and the two crimes.
        idleUntil(() -> screen.map.getMarkers().size() == 4 && "Current location".equals(screen.map.getMarkers().get(3).getTitle()));
    }

    // The type picks the icon; within the last hour it is the red one and blinks, older ones stay plain and still.
    @Test
    public void crimeIconsAndRecentCut() throws Exception {
        // Each type is posted once older than an hour (70 minutes) and once newer (50 minutes).
        // The lower-case entry shows that the type match ignores case.
        addCrime("DRIVING DANGEROUSLY", 70);
        addCrime("FLY-TIPPING", 70);
        addCrime("driving dangerously", 50);
        addCrime("FLY-TIPPING", 50);
        addCrime("UNKNOWN THING", 70);
        addCrime("UNKNOWN THING", 50);
        MapActivity screen = openMap(6);
        // After one second of looper time, the recent markers read alpha 0 while the older ones
        // stay at 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int[] icons = new int[6];
        float[] alphas = new float[6];
        for (int i = 0; i < 6; i++) {
            icons[i] = screen.map.getMarkers().get(i + 1).getIcon().getResourceId();
            alphas[i] = screen.map.getMarkers().get(i + 1).getAlpha();
        }
        // A type with no icon of its own falls back to a warning icon when old and a red alert
        // marker when recent.
        assertArrayEquals(new int[]{R.drawable.ic_driving_dangerously, R.drawable.ic_fly_tipping,
                R.drawable.ic_driving_dangerously_red, R.drawable.ic_fly_tipping_red,
                R.drawable.ic_alert_warning, R.drawable.alert_red_marker}, icons);
        assertArrayEquals(new float[]{1, 1, 0, 0, 1, 0}, alphas, 0);
    }

    // After a failed fetch refresh still works; coming back to the screen draws each marker once.
    @Test
    public void refreshAfterFailureAndReturn() throws Exception {
        addCrime("FRAUD", 300);
        String url = Constants.GET_CRIMES_URL;
        // Points the fetch at a path the server does not serve. The finally block restores it, so
        // this static value cannot stay wrong for later tests.
        Constants.GET_CRIMES_URL = server.baseUrl() + "/panic-app/api/gone.php";
        MapActivity screen;
        try {
            screen = openMap(-1);
            // String.valueOf lets the condition run while no toast has been shown yet.
            idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Unknown path"));
        } finally {
            Constants.GET_CRIMES_URL = url;
        }
        screen.findViewById(R.id.refresh).performClick();
        // With the real URL restored, refresh draws the home and the one crime.
        idleUntil(() -> screen.map.getMarkers().size() == 2);

        // The crime marker is remembered so the test can tell when the markers have been drawn
        // again.
        Marker last = screen.map.getMarkers().get(1);
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pause, stop, restart, start and resume together form the path a return to the screen
        // takes.
        host.callActivityOnPause(screen);
        host.callActivityOnStop(screen);
        host.callActivityOnRestart(screen);
        host.callActivityOnStart(screen);
        host.callActivityOnResume(screen);
        // Waits until the remembered marker is missing or no longer last, meaning the markers were
        // redrawn. The count that follows must then be two, not four.
        idleUntil(() -> !screen.map.getMarkers().isEmpty() && screen.map.getMarkers().lastIndexOf(last) != screen.map.getMarkers().size() - 1);
        assertEquals(2, screen.map.getMarkers().size());
    }

    // My-location needs the location setting on and a fix; 0,0 counts as no fix.
    @Test
    public void myLocationNeedsAFix() throws Exception {
        addCrime("FRAUD", 300);
        MapActivity screen = openMap(1);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the button reports the location setting; with GPS back on and
        // no fix, it asks to try again.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        screen.findViewById(R.id.my_location).performClick();
        assertEquals("Please check location setting.Location Not Available!", ShadowToast.getTextOfLatestToast());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        screen.findViewById(R.id.my_location).performClick();
        assertEquals("Please try again!", ShadowToast.getTextOfLatestToast());
        // The screen's latitude stays unset because no fix was accepted.
        assertEquals(null, screen.latitude);
    }
}
