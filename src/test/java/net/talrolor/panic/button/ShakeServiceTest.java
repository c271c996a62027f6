/*
 * Drives the shake service under Robolectric. A fake accelerometer is added to the shadow sensor
 * manager, and shake() feeds it timestamped readings. The tests then check which screen, dialog or
 * server record follows. Setup posts a first registration for this device, fixes a position, and
 * marks the phone activated with shaking on, so every test starts from a user who may raise an
 * alarm. Tests then turn the shake flag off or set a responder login to reach the refusal paths,
 * and count sensor listeners to see how many detectors the service leaves behind.
 */
package net.talrolor.panic.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.talrolor.panic.button.activities.PressButton;
import net.talrolor.panic.button.utility.Constants;
import net.talrolor.panic.button.utility.PreferenceKey;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Shake to alarm. */
public class ShakeServiceTest extends AppTestBase {

    private SensorManager sensors;
    private Sensor accelerometer;
    /**
     * Sensor event timestamp in nanoseconds. It starts at zero in each test, and shake() advances
     * it by 50 ms per reading, so a second shake in the same test carries later timestamps than
     * the first.
     */
    private long clock;

    @Before
    public void phoneWithAccelerometer() {
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Added so the sensor manager lists an accelerometer that a listener can be registered on.
        shadowOf(sensors).addSensor(accelerometer);
        // Map.of gives an immutable map, so it is copied into a HashMap before being posted.
        HashMap<String, String> form = new HashMap<>(Map.of("user_mobile_no", "s" + deviceId, "user_imei", deviceId));
        new RestApi().getResponseNew(Constants.REGISTRATION_FIRST_URL, form);
        setPosition(-33.9249, 18.4241);
        // commit writes synchronously, unlike apply, so a service created next already reads
        // Activated and shaking on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(PreferenceKey.REGISTRATION_STATUS, "Activated")
                .putBoolean("isShakeActivated", true).commit();
    }

    private ShakeService startService() {
        // Runs onCreate and then one onStartCommand with start id 1. It returns the live service
        // so a test can later ask whether the service stopped itself.
        return Robolectric.buildService(ShakeService.class).create().startCommand(0, 1).get();
    }

    // Half a second of hard jolts (4 g) every 50 ms, as the accelerometer reports a shake.
    private void shake() {
        for (int i = 0; i < 8; i++) {
            // 50_000_000 ns is 50 ms, so the eight readings span 400 ms. The vector (25, 20, 25)
            // has magnitude √1650 ≈ 40.6 m/s², about 4.1 times gravity at 9.81 m/s².
            clock += 50_000_000L;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setTimestamp(clock).setValues(new float[]{25, 20, 25}).build());
        }
        // Runs whatever the listener posted to the main looper, such as an activity start or a
        // dialog, before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean activated() {
        // True once the test server holds an activation carrying this device's IMEI; it is the
        // polling condition after the countdown.
        for (Map<String, String> entry : server.getActivations()) {
            if (deviceId.equals(entry.get("imei")))
                return true;
        }
        return false;
    }

    @Test
    public void shakeToAlarm() throws Exception {
        // The app is in the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), new String[]{app.getPackageName()});
        // With the only listed process cached, the app looks backgrounded, and the shake is
        // expected to launch PressButton rather than show a dialog in place.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        ShakeService service = startService();

        shake();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PressButton.class.getName(), next.getComponent().getClassName());
        // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK, so the bit must
        // be set.
        assertNotEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        open(next);
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertTrue(countdown.isShowing());
        // Five seconds of looper time let the countdown run out and close its dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(countdown.isShowing());
        // The alarm reaches the server asynchronously, so the test polls instead of checking once.
        idleUntil(this::activated);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isShakeActivated", false).commit();
        // Cleared so that an intent left over from the first shake cannot answer the null check
        // below.
        shadowOf(app).clearNextStartedActivities();
        shake();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // On the open screen a shake counts down there; Cancel stops it, and a logged-in responder gets none.
    @Test
    public void shakeOnOpenScreenCountdownRules() throws Exception {
        PressButton screen = Robolectric.buildActivity(PressButton.class).setup().get();
        startService();
        shake();
        AlertDialog countdown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(countdown.isShowing());
        countdown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // panicOn would have shown "Sending…" at once.
        assertEquals("Press PANIC in an emergency.", ((TextView) screen.findViewById(R.id.status_text)).getText().toString());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isResponderLoggedIn", true).commit();
        ShadowDialog.reset();
        shake();
        assertNull(ShadowDialog.getLatestDialog());
    }

    // A second start command and the service's end leave no detector listening.
    @Test
    public void restartAndDestroyReleaseTheSensor() {
        ServiceController<ShakeService> service = Robolectric.buildService(ShakeService.class).create().startCommand(0, 1);
        service.startCommand(0, 2);
        // Two start commands still leave one listener, so a repeat start replaces the detector
        // instead of adding a second.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        service.destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
