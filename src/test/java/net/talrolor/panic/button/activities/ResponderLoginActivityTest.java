/*
 * Robolectric tests for the responder login screen, run against the test server. registerResponder
 * registers a responder with a hashed "secret1" and a photo URL on the server. type fills the
 * contact and password fields and presses login, and responder reads that responder's server row
 * back. The tests check that the screen only moves on to ResponderHome, with its preferences and
 * the server's is_login flag set, when the password is right, and that empty or unknown input is
 * refused.
 */
package net.talrolor.panic.button.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import net.talrolor.panic.button.AppTestBase;
import net.talrolor.panic.button.R;
import net.talrolor.panic.button.RestApi;
import net.talrolor.panic.button.utility.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Responder login. */
public class ResponderLoginActivityTest extends AppTestBase {

    /**
     * "08" plus the device id, so this class's server row does not collide with rows made under
     * other prefixes.
     */
    private String contact;

    // A responder registered from this phone; PressButton, passed on the way here, has read its id.
    @Before
    public void registerResponder() throws Exception {
        // Set here because the login screen reads the device id from this static field.
        PressButton.imei = deviceId;
        ResponderHome.START_LOCATION = null;
        contact = "08" + deviceId;
        JSONObject json = new JSONObject().put("contact_no", contact).put("first_name", "Ann").put("last_name", "Lee")
                .put("password", ResponderRegistrationActivity.md5Password("secret1")).put("imei", deviceId)
                .put("security_company", "Login Guard").put("image", server.baseUrl() + "/panic-app/uploads/ann.png");
        new RestApi().postToken(Constants.RESPONDER_REGISTRATION_URL, json);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("company_name", "Login Guard").commit();
    }

    /**
     * Returns the whole server row for this contact, or null if it has not been registered.
     */
    private Map<String, String> responder() {
        for (Map<String, String> r : server.getResponders())
            if (contact.equals(r.get("contact_no")))
                return r;
        return null;
    }

    private static ResponderLoginActivity type(ResponderLoginActivity screen, String contact, String password) {
        ((EditText) screen.findViewById(R.id.responder_contact_num)).setText(contact);
        ((EditText) screen.findViewById(R.id.responder_password)).setText(password);
        screen.findViewById(R.id.responder_login_btn).performClick();
        // The return value is the same screen that was passed in.
        return screen;
    }

    @Test
    public void responderLogin() throws Exception {
        ResponderLoginActivity screen = Robolectric.buildActivity(ResponderLoginActivity.class).setup().get();
        type(screen, contact, "wrong1");
        // A wrong password only raises a toast; the check after it proves that no activity was
        // started.
        idleUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());

        type(screen, contact, "secret1");
        Intent home = nextStarted(screen);
        assertEquals(ResponderHome.class.getName(), home.getComponent().getClassName());
        // The home screen receives the company through the "COMPANY" extra, here the same name
        // that was registered and stored in preferences.
        assertEquals("Login Guard", home.getStringExtra("COMPANY"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(prefs.getBoolean("isResponderLoggedIn", false));
        assertEquals("Ann Lee", prefs.getString("name", null));
        assertEquals(server.baseUrl() + "/panic-app/uploads/ann.png", prefs.getString("image", null));
        assertFalse(prefs.getString("lastLoginTime", "").isEmpty());
        // The server has to record the login as "1" in the row's is_login field.
        assertEquals("1", responder().get("is_login"));
        // The login screen finishes itself, so Back does not return to it.
        assertTrue(screen.isFinishing());
    }

    // Empty fields are refused before anything is sent; an unknown number gets the server's message.
    @Test
    public void loginRefusals() throws Exception {
        ResponderLoginActivity screen = Robolectric.buildActivity(ResponderLoginActivity.class).setup().get();
        // A contact made only of spaces counts as empty, so the field's text is trimmed before it
        // is checked.
        type(screen, "  ", "secret1");
        assertEquals("Contact is required!", ((EditText) screen.findViewById(R.id.responder_contact_num)).getError());
        type(screen, contact, " ");
        assertEquals("Password is required!", ((EditText) screen.findViewById(R.id.responder_password)).getError());
        // "09" plus the device id matches no registered row, so the server's own refusal message
        // is shown as a toast.
        type(screen, "09" + deviceId, "secret1");
        idleUntil(() -> "No responder is registered with this number".equals(ShadowToast.getTextOfLatestToast()));
        // The refused attempt has to leave the registered responder's is_login at "0".
        assertEquals("0", responder().get("is_login"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
