package net.talrolor.panic.button.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import net.talrolor.panic.button.GPSLocationService;
import net.talrolor.panic.button.R;
import net.talrolor.panic.button.RestApi;
import net.talrolor.panic.button.ShakeService;
import net.talrolor.panic.button.async.ResponderDistanceTask;
import net.talrolor.panic.button.utility.Constants;

import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Main screen of an activated user: the panic button, a status line and the entries to the other
 * screens. The alarm is switched by the button, by the end of the shake countdown and by the
 * watch (FROM_WEAR), which sends the same intent for on and off.
 */
public class PressButton extends AppCompatActivity implements ResponderDistanceTask.AsynResponse {

    private static final String TAG = PressButton.class.getSimpleName();
    private static final int SHAKE_COUNTDOWN_SECONDS = 5;
    private static final int REQUEST_RECORD_AUDIO = 300;

    public static PressButton pressButtonCtx;
    public static boolean isActivityRunning = false;
    public static boolean isShakeDialogRunning = false;
    public static boolean showTimerDialogBool = false;
    public static boolean isAddAlert = false;
    public static String imei;
    public static Intent shakeServiceIntent;
    // Static, so a new instance started by the watch or a shake still knows the alarm state.
    private static boolean isPanicOn = false;

    private Button panicButton;
    private TextView statusText;
    private GPSLocationService gpsLocationService;
    // Records the alarm's sound while it is on; null otherwise.
    private MediaRecorder recorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_press_button);
        pressButtonCtx = this;
        isActivityRunning = true;
        // Set here too: this screen is also opened by the watch, a shake or a push, without SplashScreen.
        SplashScreen.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Constants.APP_SECURITY_ID = "2131755065";
        imei = getIMEI();
        gpsLocationService = new GPSLocationService(this);
        initViews();
        showPanicState();
        // Without it the alarm works the same and records nothing.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        }

        if (SplashScreen.preferences.getBoolean("isShakeActivated", false)) {
            shakeServiceIntent = new Intent(this, ShakeService.class);
            ContextCompat.startForegroundService(this, shakeServiceIntent);
        }
        // A recreated screen (savedInstanceState set) has already handled its intent.
        if (savedInstanceState == null)
            handleWearIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleWearIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pressButtonCtx = this;
        // ShakeService sets the flag when it brings this screen up from the background.
        if (showTimerDialogBool && !isShakeDialogRunning) {
            shakeServiceTimerDialog(this);
        }
    }

    @Override
    protected void onDestroy() {
        // An older instance going away must not mark a newer live one as stopped.
        if (pressButtonCtx == this)
            isActivityRunning = false;
        stopRecording();
        super.onDestroy();
    }

    private void initViews() {
        panicButton = (Button) findViewById(R.id.panic_button);
        statusText = (TextView) findViewById(R.id.status_text);
        panicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanic();
            }
        });
        openOnClick(R.id.btn_map, new Intent(this, MapActivity.class));
        openOnClick(R.id.btn_report, new Intent(this, ReportActivity.class));
        openOnClick(R.id.btn_profile, new Intent(this, Registration.class));
        openOnClick(R.id.btn_news, new Intent(this, NewsLandingPage.class).putExtra("isFromPressButton", true));
        openOnClick(R.id.btn_recordings, new Intent(this, AudioActivity.class));
        openOnClick(R.id.btn_shop, new Intent(this, BuyActivity.class));
        openOnClick(R.id.btn_responders, new Intent(this, ChooseUserTypeActivity.class));
    }

    private void openOnClick(int id, final Intent intent) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
    }

    private void handleWearIntent(Intent intent) {
        if (intent != null && intent.getStringExtra("FROM_WEAR") != null) {
            togglePanic();
        }
    }

    private void togglePanic() {
        if (isPanicOn) {
            panicOff();
        } else {
            panicOn();
        }
    }

    private void panicOn() {
        Location location = gpsLocationService.getLocation();
        String lat = String.valueOf(location.getLatitude());
        String lng = String.valueOf(location.getLongitude());
        String company = SplashScreen.preferences.getString("company_name", "");
        new PanicTask(true).execute(Constants.PANIC_ACTIVATE_URL, lat, lng, company);
    }

    private void panicOff() {
        String company = SplashScreen.preferences.getString("company_name", "");
        new PanicTask(false).execute(Constants.PANIC_DEACTIVATE_URL, null, null, company);
    }

    private void showPanicState() {
        panicButton.setText(isPanicOn ? R.string.panic_button_on : R.string.panic_button_off);
    }

    /**
     * Shows the figure ResponderDistanceTask got: a count of responders, or the server's message.
     */
    public void updateResponderDistance(String distance) {
        if (distance == null)
            return;
        if (distance.matches("\\d+")) {
            statusText.setText(getString(R.string.panic_responders_near, distance));
        } else {
            statusText.setText(distance);
        }
    }

    @Override
    public void processFinish(Boolean output) {
        panicButton.setEnabled(true);
    }

    /**
     * A countdown that switches the alarm on at zero unless Cancel is pressed first.
     */
    public void shakeServiceTimerDialog(Context context) {
        showTimerDialogBool = false;
        isShakeDialogRunning = true;
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.shake_dialog_title)
                .setMessage(getString(R.string.shake_dialog_countdown, SHAKE_COUNTDOWN_SECONDS))
                .setCancelable(false)
                .setNegativeButton(R.string.shake_dialog_cancel, null)
                .create();
        final CountDownTimer timer = new CountDownTimer(SHAKE_COUNTDOWN_SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int seconds = (int) Math.ceil(millisUntilFinished / 1000.0);
                dialog.setMessage(getString(R.string.shake_dialog_countdown, seconds));
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
                isShakeDialogRunning = false;
                panicOn();
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Cancel dismisses too; the timer is stopped so the alarm is not raised.
                timer.cancel();
                isShakeDialogRunning = false;
            }
        });
        dialog.show();
        timer.start();
    }

    /**
     * Records the microphone into PTAlarms/<date and time>_audio.3gpp on external storage, where
     * Recordings lists it. Nothing is recorded without RECORD_AUDIO.
     */
    private void startRecording() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            return;
        File folder = new File(Environment.getExternalStorageDirectory(), "PTAlarms");
        folder.mkdirs();
        String name = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss", Locale.US).format(new Date()) + "_audio.3gpp";
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(new File(folder, name).getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e(TAG, "startRecording", e);
            stopRecording();
        }
    }

    /** Stops and releases the alarm's recorder, if one is running. */
    private void stopRecording() {
        if (recorder == null)
            return;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet, or when start() failed.
            Log.e(TAG, "stopRecording", e);
        }
        recorder.release();
        recorder = null;
    }

    /**
     * Same device id as the other screens: "" without READ_PHONE_STATE, the telephony id below
     * Android Q, ANDROID_ID otherwise or when that id is null.
     */
    private String getIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String id = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && telephonyManager != null) {
            id = telephonyManager.getDeviceId();
        }
        if (id == null) {
            id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    /**
     * Sends the activation (params url, lat, lng, company) or the deactivation (url, null, null,
     * company) as a tokened POST. The alarm state changes only when the server answers 200.
     */
    private class PanicTask extends AsyncTask<String, Void, Boolean> {
        private final boolean activate;
        private String lat, lng, company, message;

        PanicTask(boolean activate) {
            this.activate = activate;
        }

        @Override
        protected void onPreExecute() {
            panicButton.setEnabled(false);
            statusText.setText(R.string.panic_sending);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            lat = params[1];
            lng = params[2];
            company = params[3];
            try {
                JSONObject jobj = new JSONObject();
                jobj.put("imei", imei);
                if (activate) {
                    jobj.put("lat", lat);
                    jobj.put("lng", lng);
                }
                jobj.put("security_company_name", company);
                JSONObject data = new RestApi().postToken(params[0], jobj);
                Log.e(TAG, "PanicTask response: " + data);
                if (data == null)
                    return false;
                message = data.optString("Message", null);
                return data.getInt("Status") == 200;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            if (!ok) {
                statusText.setText(message != null ? message : getString(R.string.panic_failed));
                panicButton.setEnabled(true);
                return;
            }
            isPanicOn = activate;
            if (activate)
                startRecording();
            else
                stopRecording();
            showPanicState();
            statusText.setText(activate ? R.string.panic_status_on : R.string.panic_status_off);
            if (activate && SplashScreen.preferences.getBoolean("notify_responder", false)) {
                // processFinish enables the button again once the figure is shown.
                new ResponderDistanceTask(PressButton.this, PressButton.this).execute(imei, lat, lng, company);
            } else {
                panicButton.setEnabled(true);
            }
        }
    }
}
