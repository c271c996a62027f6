/*
 * Checks where SplashScreen sends the user: each case stores a registration status and a
 * responder-login flag in default shared preferences, launches the splash with a launcher intent,
 * asserts it has called finish, and compares the class of the next started activity.
 */
package net.talrolor.panic.button.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import net.talrolor.panic.button.AppTestBase;
import net.talrolor.panic.button.utility.PreferenceKey;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Start and route. */
public class SplashScreenTest extends AppTestBase {

    private Class<?> routeWith(String regStatus, boolean responderLoggedIn) throws Exception {
        // Putting a null status is the same as removing that key, so routeWith(null, ...) leaves
        // no status stored.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(PreferenceKey.REGISTRATION_STATUS, regStatus)
                .putBoolean("isResponderLoggedIn", responderLoggedIn).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        assertTrue(splash.isFinishing());
        return Class.forName(nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void startAndRoute() throws Exception {
        assertEquals(InitialRegistration.class, routeWith(null, false));
        assertEquals(PressButton.class, routeWith("Activated", false));
        assertEquals(NewsLandingPage.class, routeWith("Pending", false));
        assertEquals(ResponderHome.class, routeWith("Activated", true));
    }

    // InitialRegistration told a new number its status is under review and stored its id, but no status.
    @Test
    public void storedIdWithoutStatusIsUnderReview() throws Exception {
        // Only the id is put here; routeWith then puts a null status, so the route rests on the id
        // alone.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(PreferenceKey.USER_ID, 12).commit();
        assertEquals(NewsLandingPage.class, routeWith(null, false));
    }
}
