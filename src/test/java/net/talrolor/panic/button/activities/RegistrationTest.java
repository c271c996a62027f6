/*
 * Robolectric tests of the Registration profile screen. The file also has static helpers that
 * ReportActivityTest reuses. registerFirst takes a new number through SplashScreen and
 * InitialRegistration, leaving a Pending user. cropPhoto answers a host's crop request with a
 * generated picture. waitFor polls while letting time pass, and serverUser finds the server's
 * record for an imei. The tests fill the form, submit it, and then read the stored profile back
 * from the server.
 */
package net.talrolor.panic.button.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.google.android.gms.maps.model.LatLng;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import net.talrolor.panic.button.AppTestBase;
import net.talrolor.panic.button.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/** Full registration / profile. */
public class RegistrationTest extends AppTestBase {

    /** First registration through the app (SplashScreen, InitialRegistration), leaving the user Pending. */
    static void registerFirst(String mobile) throws Exception {
        // Setting up SplashScreen starts the next screen, which open builds as the
        // first-registration form.
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Activity first = open(nextStarted(splash));
        ((EditText) first.findViewById(R.id.firstName)).setText("Lerato");
        ((EditText) first.findViewById(R.id.lastName)).setText("Khumalo");
        ((EditText) first.findViewById(R.id.mobile_no)).setText(mobile);
        // The click shows a progress dialog first, so the wait is for an alert dialog that is not
        // a ProgressDialog, the one holding the server's answer.
        first.findViewById(R.id.initial_register_btn).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Takes the activity started by confirming the dialog off the started list, so callers
        // begin with it empty.
        nextStarted(first);
    }

    /** Answers the crop request the host started with a picked image, and hands the crop back to the host. */
    static void cropPhoto(Activity host) throws Exception {
        // The request the host made with startActivityForResult, holding the crop intent and its
        // request code.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        File picked = new File(host.getCacheDir(), "picked.png");
        // A 120 × 80 red bitmap, written as PNG at quality 100 into the host's cache directory to
        // serve as the picked file.
        Bitmap image = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop screen first asks for a picture with ACTION_GET_CONTENT; that request is
        // answered with the file's Uri.
        Intent gallery = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(crop).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop finishes once it has the picture; its result code and intent are passed to the
        // host with the original request intent, so the host sees the answer to its own request.
        assertTrue(crop.isFinishing());
        shadowOf(host).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** idleUntil, letting time pass for the image loader's batching timer. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each poll advances the main looper clock by 200 ms before checking, so timer-driven work
        // can fire between checks.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.call();
        });
    }

    /**
     * First user whose user_imei equals imei, or null when the server has none.
     */
    static Map<String, String> serverUser(String imei) {
        for (Map<String, String> user : server.getUsers())
            if (imei.equals(user.get("user_imei")))
                return user;
        return null;
    }

    private Registration openRegistration() {
        // Committed before the build so the screen finds the overlay permission already marked as
        // granted.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("overlay_permission_granted", true).commit();
        return Robolectric.buildActivity(Registration.class).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void fullRegistration() throws Exception {
        registerFirst("072" + System.nanoTime() % 10_000_000L);
        setPosition(-33.9249, 18.4241);
        // The phone's SMS service, which Robolectric does not provide.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
        Registration screen = openRegistration();
        type(screen, R.id.email, "lerato@example.com");
        type(screen, R.id.confirm_email, "lerato@example.com");
        ((Spinner) screen.findViewById(R.id.spinnerRange)).setSelection(3);
        // Taking the location by GPS uses the position set above and reports it with a toast.
        screen.findViewById(R.id.ll_location_bygps).performClick();
        assertEquals("Location Update !", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.add_cont1).performClick();
        // The contact picker request; the ContactListTest helpers show the list, tap the first row
        // and return the result intent.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        Intent contact = ContactListTest.tap(ContactListTest.showContacts(request.intent), 0);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, contact);
        assertEquals("082 555 0101", ((TextView) screen.findViewById(R.id.contact1)).getText().toString());

        screen.findViewById(R.id.thumbnail).performClick();
        cropPhoto(screen);
        // Waits for the upload spinner to hide, then clears the started activities left by the
        // photo flow so the next check sees the submit's intent.
        waitFor(() -> screen.findViewById(R.id.progbar_add_image).getVisibility() == View.GONE);
        shadowOf(screen).clearNextStartedActivities();

        screen.findViewById(R.id.register_user_btn).performClick();
        Intent next = nextStarted(screen);
        assertEquals(PressButton.class.getName(), next.getComponent().getClassName());
        // FROM_REGISTRATION tells PressButton it was started from this screen.
        assertTrue(next.getBooleanExtra("FROM_REGISTRATION", false));
        Map<String, String> user = serverUser(deviceId);
        assertEquals("Activated", user.get("reg_status"));
        assertEquals("lerato@example.com", user.get("user_email"));
        // Spinner index 3 is stored as radius "5"; registrationRules shows index 2 stored as "3".
        assertEquals("5", user.get("radius"));
        assertEquals(-33.9249, Double.parseDouble(user.get("home_latitude")), 1e-6);
        assertEquals("082 555 0101", user.get("first_contact"));
        assertNotNull(user.get("user_photo"));
        // The SMS to the first contact is sent asynchronously, so the test waits until a multipart
        // message has been recorded.
        idleUntil(() -> shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams() != null);
        assertEquals("082 555 0101", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());

        Registration again = openRegistration();
        // The saved profile is loaded into a new screen asynchronously; a non-empty email field
        // means loading is done.
        idleUntil(() -> ((TextView) again.findViewById(R.id.email)).getText().length() > 0);
        assertEquals("lerato@example.com", ((TextView) again.findViewById(R.id.confirm_email)).getText().toString());
        assertEquals("082 555 0101", ((TextView) again.findViewById(R.id.contact1)).getText().toString());
        shadowOf(again).clearNextStartedActivities();
        again.findViewById(R.id.register_user_btn).performClick();
        // Submitting the already-complete profile finishes the screen without starting another
        // activity.
        idleUntil(again::isFinishing);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void registrationRules() throws Exception {
        registerFirst("074" + System.nanoTime() % 10_000_000L);
        Registration screen = openRegistration();
        EditText email = screen.findViewById(R.id.email), confirm = screen.findViewById(R.id.confirm_email);
        View submit = screen.findViewById(R.id.register_user_btn);
        // Errors appear one at a time in the order the fields are checked, so each fix below
        // exposes the next rule.
        submit.performClick();
        assertEquals("Email required!", email.getError().toString());
        email.setText("lerato@example");
        submit.performClick();
        assertEquals("Email not vaild!", email.getError().toString());

        // Padded with spaces, the email passes its own checks and the next error moves to the
        // confirm field; the server later stores it without the spaces.
        email.setText(" lerato@example.com ");
        submit.performClick();
        assertEquals("Confirm email!", confirm.getError().toString());
        confirm.setText("lerato.example.com");
        submit.performClick();
        assertEquals("Email not vaild!", confirm.getError().toString());
        // Differs only by case and is still rejected, so the comparison is case sensitive.
        confirm.setText("Lerato@example.com");
        submit.performClick();
        assertEquals("Confirm email not matched!", confirm.getError().toString());

        confirm.setText("lerato@example.com");
        submit.performClick();
        assertEquals("Please Select Distance.", ShadowToast.getTextOfLatestToast());
        ((Spinner) screen.findViewById(R.id.spinnerRange)).setSelection(2);
        // Runs the spinner's selection callback, which is posted to the main looper, before
        // submitting.
        shadowOf(Looper.getMainLooper()).idle();
        submit.performClick();
        assertEquals("Please Select Location", ((TextView) screen.findViewById(R.id.tv_current_location)).getError().toString());

        screen.findViewById(R.id.ll_location_bymap).performClick();
        Dialog map = ShadowDialog.getLatestDialog();
        assertTrue(map.isShowing());
        // The map's click listener is called directly with the point to choose, and OK then closes
        // the dialog.
        screen.map.getOnMapClickListener().onMapClick(new LatLng(-26.2041, 28.0473));
        map.findViewById(R.id.ok).performClick();
        assertFalse(map.isShowing());
        // Consent to share the location, and a photo while storage is not granted.
        ((CheckBox) screen.findViewById(R.id.share_my_location)).setChecked(true);
        // Checking share_my_location raises a consent dialog, confirmed here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With storage denied, the photo is still uploaded, as user_photo below shows.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.thumbnail).performClick();
        cropPhoto(screen);
        waitFor(() -> screen.findViewById(R.id.progbar_add_image).getVisibility() == View.GONE);
        shadowOf(screen).clearNextStartedActivities();
        submit.performClick();
        assertEquals(PressButton.class.getName(), nextStarted(screen).getComponent().getClassName());
        Map<String, String> user = serverUser(deviceId);
        // The consent given above is stored on the server as "1".
        assertEquals("1", user.get("share_my_location"));
        assertNotNull(user.get("user_photo"));
        assertEquals("3", user.get("radius"));
        assertEquals("lerato@example.com", user.get("user_email"));
        assertEquals(-26.2041, Double.parseDouble(user.get("home_latitude")), 1e-6);
        assertEquals(28.0473, Double.parseDouble(user.get("home_longitude")), 1e-6);
    }
}
