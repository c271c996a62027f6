package net.talrolor.panic.button;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import net.talrolor.panic.button.activities.PressButton;
import net.talrolor.panic.button.activities.SplashScreen;
import net.talrolor.panic.button.utility.Constants;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StandInServer;

/**
 * Shared set-up for the app's tests: one stand-in server on a free loopback port for the whole run,
 * reached through the panic.server / maps.server settings, a phone's identity, position and
 * permissions, and waiting for the server's reply to be handled on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final StandInServer server;
    private static final AtomicInteger ids = new AtomicInteger();

    // Constants reads the settings when it loads, so they are set before any app class is touched.
    static {
        try {
            server = StandInServer.start(0);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("panic.server", server.baseUrl());
        System.setProperty("maps.server", server.baseUrl());
    }

    protected Application app;
    /** This phone's ANDROID_ID, new for each test, so the server's state of one test never meets another's. */
    protected String deviceId;

    @Before
    public void setUpPhone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app keeps its state in statics; a new process starts with them cleared.
        Constants.APP_SECURITY_ID = "";
        SplashScreen.preferences = null;
        PressButton.pressButtonCtx = null;
        PressButton.isActivityRunning = false;
        PressButton.isShakeDialogRunning = false;
        PressButton.showTimerDialogBool = false;
        PressButton.shakeServiceIntent = null;
        Field panicOn = PressButton.class.getDeclaredField("isPanicOn");
        panicOn.setAccessible(true);
        panicOn.setBoolean(null, false);

        deviceId = "device" + ids.incrementAndGet() + "x" + System.nanoTime();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Gives the phone a GPS fix, as its location provider would. */
    protected void setPosition(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(lm);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadow.simulateLocation(location);
    }

    /**
     * Runs the main looper until the condition holds, letting background threads (AsyncTask,
     * Volley, the server) work in between; fails after ten seconds.
     */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("condition not met within 10 s");
            Thread.sleep(20);
        }
    }

    /** Waits until the activity starts another one and returns that intent. */
    protected static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds and shows the activity that the intent names, as the host would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
