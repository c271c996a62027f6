/*
 * Robolectric tests for responder registration, using the test server. The screen is opened the
 * way a user would reach it, through the login screen's register button. It looks up the device's
 * user details, fills in the name and contact, loads the security companies and downloads the
 * user's photo before a form may be sent. submit fills the ID and both password fields, presses
 * submit and returns the error shown on one chosen field, and responder finds the resulting server
 * row by contact number.
 */
package net.talrolor.panic.button.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import net.talrolor.panic.button.AppTestBase;
import net.talrolor.panic.button.R;
import net.talrolor.panic.button.RestApi;
import net.talrolor.panic.button.image.MultipartUtility;
import net.talrolor.panic.button.utility.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** Responder registration. */
public class ResponderRegistrationActivityTest extends AppTestBase {

    @Before
    public void setUp() {
        // The registration screen looks up the user by this static device id.
        PressButton.imei = deviceId;
    }

    // Reached from the login screen's register button, as the user does.
    private ResponderRegistrationActivity open() throws Exception {
        ResponderLoginActivity login = Robolectric.buildActivity(ResponderLoginActivity.class).setup().get();
        login.findViewById(R.id.responder_registration_btn).performClick();
        // open(Intent) builds the registration screen from the intent the login screen started.
        return open(nextStarted(login));
    }

    private static CharSequence submit(ResponderRegistrationActivity screen, String id, String password,
                                       String confirm, int field) {
        // The three field ids and the three texts are matched up by position in their arrays.
        int[] fields = {R.id.res_id_number, R.id.res_password, R.id.res_confirm_password};
        String[] texts = {id, password, confirm};
        for (int i = 0; i < 3; i++) {
            EditText text = screen.findViewById(fields[i]);
            // Stale errors are cleared first, so the returned error belongs to this submission
            // only.
            text.setError(null);
            text.setText(texts[i]);
        }
        screen.findViewById(R.id.res_submit_btn).performClick();
        // null means the chosen field passed validation.
        return ((EditText) screen.findViewById(field)).getError();
    }

    private static Map<String, String> responder(String contact) {
        for (Map<String, String> r : server.getResponders())
            if (contact.equals(r.get("contact_no")))
                return r;
        return null;
    }

    @Test
    public void responderRegistration() throws Exception {
        String mobile = "07" + deviceId;
        // The first registration step creates the user whose name, mobile number and company the
        // responder screen later fills in.
        HashMap<String, String> form = new HashMap<>();
        form.put("user_fname", "Bo");
        form.put("user_lname", "Ng");
        form.put("user_mobile_no", mobile);
        form.put("user_imei", deviceId);
        // Registered as "Reg Guard - Cape", yet the company list and the stored responder hold
        // just "Reg Guard".
        form.put("security_company_name", "Reg Guard - Cape");
        new RestApi().getResponseNew(Constants.REGISTRATION_FIRST_URL, form);
        // The user's profile has a photo, which the screen downloads before it lets the form go.
        File photo = File.createTempFile("user", ".png");
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", photo);
        // The second step adds the home position, radius and a photo; the URL the server gives
        // that photo is later expected on the responder row.
        MultipartUtility profile = new MultipartUtility(Constants.REGISTRATION_SECOND_URL, "UTF-8");
        for (String[] field : new String[][]{{"user_imei", deviceId}, {"home_latitude", "-26.2"},
                {"home_longitude", "28.04"}, {"radius", "5"}})
            profile.addFormField(field[0], field[1]);
        profile.addFilePart("file", photo);
        profile.finish();
        // The last matching user wins if several share the device id.
        String photoUrl = null;
        for (Map<String, String> user : server.getUsers())
            if (deviceId.equals(user.get("user_imei")))
                photoUrl = user.get("user_photo");
        // The registration reports this position, which is why the stored lat is expected to be
        // "-26.2".
        setPosition(-26.2, 28.04);
        ResponderRegistrationActivity screen = open();
        Spinner companies = screen.findViewById(R.id.res_company_spinner);
        // The spinner's adapter is set only once the company list has loaded, so a non-null
        // adapter marks the lookups as done.
        idleUntil(() -> companies.getAdapter() != null);
        assertEquals("Bo", screen.firstName);
        assertEquals(mobile, screen.contact);
        assertTrue(screen.companyList.contains("Reg Guard"));
        // The company picker stays hidden because the user's company is already known.
        assertEquals(View.GONE, screen.findViewById(R.id.company_layout).getVisibility());

        // Read by reflection because the form is not sent while the photo is still downloading.
        Field downloading = ResponderRegistrationActivity.class.getDeclaredField("isDownloadingImage");
        downloading.setAccessible(true);
        idleUntil(() -> !downloading.getBoolean(screen));
        // An ID of exactly 13 characters and matching 5-character passwords raise no error.
        assertNull(submit(screen, "8001015009087", "pass5", "pass5", R.id.res_id_number));
        idleUntil(screen::isFinishing);
        assertEquals("Registration successful, you can log in now", ShadowToast.getTextOfLatestToast());
        Map<String, String> stored = responder(mobile);
        assertEquals("Bo", stored.get("first_name"));
        assertEquals("Ng", stored.get("last_name"));
        assertEquals("Reg Guard", stored.get("security_company"));
        assertEquals("8001015009087", stored.get("id_number"));
        // Only the MD5 form of the password is stored, produced by the same helper the tests use.
        assertEquals(ResponderRegistrationActivity.md5Password("pass5"), stored.get("password"));
        assertEquals("-26.2", stored.get("lat"));
        // The responder takes the user's photo URL rather than uploading a new image.
        assertEquals(photoUrl, stored.get("image"));
    }

    // An unknown user gets the details popup; the ID must be 13 characters, the password at least 5 and confirmed.
    @Test
    public void registrationRules() throws Exception {
        // No user is registered for this device in this test, so the lookup ends in the "Please
        // add your details" popup.
        ResponderRegistrationActivity screen = open();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Please add your details"));
        // Sent again once the screen is laid out (as a Volley retry is), the details request still gets its answer.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // getUserDetails is private, so it is called through reflection to send the request a
        // second time.
        Method details = ResponderRegistrationActivity.class.getDeclaredMethod("getUserDetails");
        details.setAccessible(true);
        details.invoke(screen);
        // A new dialog replacing the first shows that the repeated request was answered too.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        assertEquals("ID number is required!", submit(screen, "", "pass5", "pass5", R.id.res_id_number));
        // 12 and 14 characters are both refused with the same message, so the length must be
        // exactly 13.
        assertEquals("ID number should be of 13 characters!", submit(screen, "800101500908", "pass5", "pass5", R.id.res_id_number));
        assertEquals("ID number should be of 13 characters!", submit(screen, "80010150090877", "pass5", "pass5", R.id.res_id_number));
        assertEquals("Password is required!", submit(screen, "8001015009087", "", "", R.id.res_password));
        // "pas4" has 4 characters, one short of the minimum of 5.
        assertEquals("Password should contain at least 5 characters!", submit(screen, "8001015009087", "pas4", "pas4", R.id.res_password));
        assertEquals("Confirm password is required!", submit(screen, "8001015009087", "pass5", "", R.id.res_confirm_password));
        assertEquals("Passwords do not match!", submit(screen, "8001015009087", "pass5", "pass6", R.id.res_confirm_password));
        // "Pass5" against "pass5" is refused, so the comparison is case-sensitive.
        assertEquals("Passwords do not match!", submit(screen, "8001015009087", "pass5", "Pass5", R.id.res_confirm_password));
        // A hidden progress bar and an unfinished screen show that none of the refused forms was
        // sent.
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        assertFalse(screen.isFinishing());
    }
}
