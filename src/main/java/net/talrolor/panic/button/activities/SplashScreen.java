package net.talrolor.panic.button.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import net.talrolor.panic.button.R;
import net.talrolor.panic.button.utility.Constants;
import net.talrolor.panic.button.utility.PreferenceKey;

/**
 * The launcher. It opens the shared preferences the other screens read, then routes once by the
 * stored state and finishes, so Back never returns here.
 */
public class SplashScreen extends AppCompatActivity {

    public static SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Same value Registration.onPause sets; MapActivity and ReportActivity need it, so a
        // returning user who never opens Registration gets it here (PressButton sets it too).
        Constants.APP_SECURITY_ID = "2131755065";

        Class<?> next;
        String regStatus = preferences.getString(PreferenceKey.REGISTRATION_STATUS, null);
        if (preferences.getBoolean("isResponderLoggedIn", false)) {
            next = ResponderHome.class;
        } else if (regStatus == null && !preferences.contains(PreferenceKey.USER_ID)) {
            next = InitialRegistration.class;
        } else if ("Activated".equalsIgnoreCase(regStatus)) {
            next = PressButton.class;
        } else {
            next = NewsLandingPage.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }
}
