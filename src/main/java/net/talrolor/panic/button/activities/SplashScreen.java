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
        // Same value Registration.onPause sets. MapActivity and ReportActivity stay blank while
        // it is empty, so a returning user who never opens Registration needs it set here.
        Constants.APP_SECURITY_ID = "2131755065";

        Class<?> next;
        String regStatus = preferences.getString(PreferenceKey.REGISTRATION_STATUS, null);
        if (preferences.getBoolean("isResponderLoggedIn", false)) {
            next = ResponderHome.class;
        } else if (regStatus == null) {
            next = InitialRegistration.class;
        } else if (regStatus.equalsIgnoreCase("Activated")) {
            next = PressButton.class;
        } else {
            next = NewsLandingPage.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }
}
