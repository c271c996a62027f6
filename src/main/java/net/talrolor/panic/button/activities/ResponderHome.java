/*
 * Runs the home screen of a logged-in responder, reporting the device's location and checking
 * every hour whether the responder is still on duty. onCreate reads profile values from
 * SplashScreen.preferences and shows them. On a fresh login (the "didResponderLoggedInNow" flag)
 * it sends a login update, starts the distance loop at once and arms the hourly timer; otherwise
 * the loop starts after one UPDATE_INTERVAL. The loop is updateResponderDistanceRunnable on
 * mHandler, which calls updateResponderDistance to send coordinates through ResponderUpdateAsync.
 * Each hourly firing shows showDutyDialog or showOnDutyCheckNotification, and the answer ends in
 * updateAutoLoginLogout. Shared static fields such as latitude, longitude, tempLoc and context
 * carry state between these steps.
 */
package net.talrolor.panic.button.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.talrolor.panic.button.Connectivity;
import net.talrolor.panic.button.GPSLocationService;
import net.talrolor.panic.button.R;
import net.talrolor.panic.button.async.ResponderAutoLoginLogoutAsync;
import net.talrolor.panic.button.async.ResponderLogoutAsync;
import net.talrolor.panic.button.async.ResponderUpdateAsync;
import net.talrolor.panic.button.utility.BitmapTransform;
import net.talrolor.panic.button.utility.Constants;

/**
 * Acts as the Google API client callback target: connecting and suspension are only logged, while
 * a failed connection closes the screen.
 */
public class ResponderHome extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = ResponderHome.class.getSimpleName();
    /**
     * Channel id for the on-duty notification, used both when the channel is created and when the
     * notification is built on Android O and later.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "BullHorn RNW";
    /**
     * Availability flag sent by updateAutoLoginLogout, "1" for still on duty and "0" for going off
     * duty. Every caller sets it first. The value "0" also stops the distance loop.
     */
    String isAvailable;
    /**
     * Latest fix read from gpsLocationService by the update methods.
     */
    private static Location location;
    /**
     * Previous fix. While it is null, updateResponderDistance takes its second branch, which is
     * what sets it.
     */
    private static Location tempLoc;
    /**
     * Delay between runs of the distance loop: 1 * 60 * 1000 = 60000 ms.
     */
    private static final long UPDATE_INTERVAL = 1 * 60 * 1000; // 1 minute
    /**
     * Set to true on every path that sends a location update.
     */
    public static boolean updaterResponderOnLocationUpdate = false;
    /**
     * True from onCreate until onDestroy, so other components can tell whether this screen exists.
     */
    public static boolean isResponderHomeRunning = false;
    boolean check = false;
    protected boolean gps_enabled, network_enabled;
    /**
     * latitude and longitude hold String.valueOf of the fix's doubles and are written by
     * isLocationAvailable and the update methods. token comes from FirebaseInstanceId, and imei
     * comes from getIMEI.
     */
    private static String imei, latitude, longitude, token, lastLogin;
    /**
     * Set to this activity in onCreate. The async tasks, the dialog and the notification use it as
     * their Context.
     */
    static Context context;

    private ResponderAutoLoginLogoutAsync responderAutoLoginLogoutAsync;
    private ResponderLogoutAsync responderLogoutAsync;
    private ResponderUpdateAsync responderUpdateAsync;
    private ImageView imageView;
    private TextView logout, userNameTV, userLastLoginTV;
    private SupportMapFragment fragment;
    /**
     * Created in onCreate before any location lookup. It is the only source of fixes here.
     */
    public static GPSLocationService gpsLocationService;
    private String userName, userImageUrl, userContact;
    private GoogleMap googleMap;
    private static String name, image, companyName;
    private UiSettings mapUiSettings;
    private Marker userLocMarker;
    private ProgressBar progress;
    public static Location START_LOCATION, END_LOCATION;
    private GoogleApiClient mGoogleApiClient;

    private NotificationManager notificationManager;

    private Timer mTimer;
    private Timer mAutoLogoutTimer;

    /**
     * Built in a field initializer, so it is bound to the main thread's looper. Timer tasks post
     * to it so that UI work leaves the Timer thread.
     */
    private Handler mTimerHandler = new Handler();

    boolean isDialogClose = true;
    /**
     * Guards startTimer so that only one hourly task waits on mTimer at a time.
     */
    boolean isTimerNotScheduled = true;

    private TimerTask mOnDutyTask;

    /**
     * An unanswered duty dialog counts as off duty after 10000 ms (10 s).
     */
    private static final long autoLogoutPeriod = 10000; // milliseconds
    /**
     * One hour (3600000 ms) between on-duty checks.
     */
    private static final long dutyNotificationPeriod = 3600000; // milliseconds
    private TimerTask autoLogoutTask;

    /**
     * Created only when a distance loop starts. It stays null when onCreate found no connectivity,
     * which is why its users check for null.
     */
    private Handler mHandler;

    /**
     * Without a call to setIntent, getIntent keeps returning the intent that first created the
     * activity, so extras arriving here are not seen by onResume.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "onNewIntent: ");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responder_home);
        // Must exist before isLocationAvailable, which reads from it.
        gpsLocationService = new GPSLocationService(this);
        // Binds the views before setUpValue and the logout listener use them.
        intiView();
        // The static preferences field is null when SplashScreen has not set it in this process,
        // so it is filled here before any read.
        if (SplashScreen.preferences == null)
            SplashScreen.preferences = PreferenceManager.getDefaultSharedPreferences(ResponderHome.this);

        // Opened from the on-duty notification while logged out: the user is sent to PressButton
        // instead. finish() does not return, so the rest of onCreate still runs.
        if (getIntent().hasExtra("isFromOnDutyNotif")) {
            if (getIntent().getBooleanExtra("isFromOnDutyNotif", false)) {
                if (!SplashScreen.preferences.getBoolean("isResponderLoggedIn", false)) {
                    Intent intent = new Intent(ResponderHome.this, PressButton.class);
                    intent.putExtra("FROM_RESPONDER", true);
                    startActivity(intent);
                    finish();
                }
            }

        }

        // Stops the shake service that PressButton started, if it kept the intent.
        if (PressButton.shakeServiceIntent != null)
            stopService(PressButton.shakeServiceIntent);

        // A missing name shows as "Welcome  ". A missing image ("") makes loadImage use the
        // bundled drawable.
        name = SplashScreen.preferences.getString("name", " ");
        image = SplashScreen.preferences.getString("image", "");
        lastLogin = SplashScreen.preferences.getString("lastLoginTime", "");

        companyName = SplashScreen.preferences.getString("company_name", "not available");

        isResponderHomeRunning = true;
        context = this;
        token = FirebaseInstanceId.getInstance().getToken();
        imei = getIMEI();

        // Called for its side effects: it fills latitude and longitude, or shows a toast
        // explaining why there is no location.
        isLocationAvailable();

        // Logging out sends "0" through updateAutoLoginLogout, which also ends the distance loop.
        logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isAvailable = "0";
                if (new Connectivity(ResponderHome.this).isAvailable()) {
                    updateAutoLoginLogout();
                } else {
                    Toast.makeText(ResponderHome.this, "Internet connection not available", Toast.LENGTH_LONG).show();
                }
            }
        });


        // Clears any on-duty notification still showing, since the screen is now open.
        NotificationManager notificationManagerOnDuty = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManagerOnDuty.cancelAll();
        // mTimer must exist before startTimer schedules on it.
        mTimer = new Timer();
        setUpValue();
        // A fresh login sends the login update and starts the hourly chain. Otherwise only the
        // distance loop starts, after 60 s. Without connectivity, neither starts.
        if (new Connectivity(this).isAvailable()) {
            if (SplashScreen.preferences.getBoolean("didResponderLoggedInNow", false)) {
                updateResponderLogin();
                startTimer();
            } else {
                mHandler = new Handler();
                mHandler.postDelayed(updateResponderDistanceRunnable, UPDATE_INTERVAL);
                SplashScreen.preferences.edit().putBoolean("didResponderLoggedInNow", false).apply();
            }
        }
    }

    /**
     * Re-reads lastLoginTime because the dialog's Yes button stores a new time and then calls this
     * method.
     */
    private void setUpValue() {
        lastLogin = SplashScreen.preferences.getString("lastLoginTime", "");
        userNameTV.setText("Welcome " + name);
        userLastLoginTV.setText("Your last login time is, " + lastLogin);
        loadImage();
    }

    /**
     * With no image URL, shows the bundled drawable fitted and centered. Otherwise loads the URL
     * scaled by BitmapTransform(300, 300), with the same drawable as placeholder and on error.
     * Both callbacks only log.
     */
    private void loadImage() {
        if (image == null || image.equals("")) {
            Log.e(TAG, "loadImage: " + image);
            Picasso.with(ResponderHome.this)
                    .load(R.drawable.responder_button)
                    .fit()
                    .error(R.drawable.responder_button)
                    .placeholder(R.drawable.responder_button)
                    .centerInside()
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.i(TAG, "Picasso Success Loading Thumbnail - " + userImageUrl);
                        }

                        @Override
                        public void onError() {
                            Log.i(TAG, "Picasso error Loading Thumbnail - ");
                        }
                    });
        } else {
            Log.e(TAG, "loadImage: " + image);
            Picasso.with(ResponderHome.this)
                    .load(image)
                    .transform(new BitmapTransform(300, 300))
                    .error(R.drawable.responder_button)
                    .placeholder(R.drawable.responder_button)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.i(TAG, "Picasso Success Loading Thumbnail - " + userImageUrl);
                        }

                        @Override
                        public void onError() {
                            Log.i(TAG, "Picasso error Loading Thumbnail - ");
                        }
                    });
        }

    }


    private void intiView() {
        logout = (TextView) findViewById(R.id.res_home_logout_btn);
        userNameTV = (TextView) findViewById(R.id.user_name);
        userLastLoginTV = (TextView) findViewById(R.id.userLastLogin);
        imageView = (ImageView) findViewById(R.id.user_image);
        progress = (ProgressBar) findViewById(R.id.progressBar);
    }


    /**
     * Removes notification id 1, the id the on-duty notification uses, then sends isAvailable
     * through ResponderAutoLoginLogoutAsync. The progress bar is passed so the task can show it.
     */
    public void updateAutoLoginLogout() {
        if (notificationManager != null) {
            notificationManager.cancel(1);
        }
        // Going off duty ends the self-rescheduling distance loop so that no more coordinates are
        // sent.
        if (isAvailable.equalsIgnoreCase("0") && mHandler != null) {
            mHandler.removeCallbacksAndMessages(updateResponderDistanceRunnable);
            mHandler.removeCallbacks(updateResponderDistanceRunnable);
        }
        if (new Connectivity(this).isAvailable()) {
            responderAutoLoginLogoutAsync = new ResponderAutoLoginLogoutAsync(context, companyName, imei, isAvailable, progress);
            responderAutoLoginLogoutAsync.execute();
        } else
            Toast.makeText(this, R.string.internet_not_available, Toast.LENGTH_LONG).show();
    }

    /**
     * Each run reposts itself after UPDATE_INTERVAL, whatever the outcome. The loop therefore only
     * ends when its callbacks are removed, in updateAutoLoginLogout with "0" or in onDestroy. A
     * coordinate update is sent only when isLocationAvailable and connectivity both hold;
     * isLocationAvailable shows a toast on each failed run.
     */
    public Runnable updateResponderDistanceRunnable = new Runnable() {
        @Override
        public void run() {
            if (isLocationAvailable()) {
                if (new Connectivity(ResponderHome.this).isAvailable()) {
                    updateResponderDistance();
                    Log.e(TAG, "Responder - Distance update called");
                }
                Log.e(TAG, "Responder - Not Available");
                mHandler.postDelayed(updateResponderDistanceRunnable, UPDATE_INTERVAL);

            } else {
                Log.e(TAG, "Responder - Same Location Not Found");
                mHandler.postDelayed(updateResponderDistanceRunnable, UPDATE_INTERVAL);
                Log.e(TAG, "Responder - Handler Called");
            }
        }


    };


    /**
     * Both branches send the same request, ending in "1", with the current coordinates. Any
     * earlier unfinished update is cancelled first, so at most one is in flight. On the first call
     * tempLoc is null, so the second branch runs and records the fix as tempLoc. Later calls take
     * the first branch while fixes keep arriving.
     */
    public void updateResponderDistance() {
        location = gpsLocationService.getLocation();
        if (location != null && tempLoc != null) {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
            tempLoc = location;
            if (responderUpdateAsync != null && responderUpdateAsync.getStatus() != AsyncTask.Status.FINISHED) {
                responderUpdateAsync.cancel(true);
            }
            if (new Connectivity(ResponderHome.this).isAvailable()) {
                responderUpdateAsync = new ResponderUpdateAsync(ResponderHome.context, Constants.RESPONDER_UPDATE_URL,
                        companyName, null, null, null, null, null, token, latitude,
                        longitude, null, imei, null, null,"1");
                responderUpdateAsync.execute();
            } else {
                Toast.makeText(ResponderHome.this, R.string.internet_not_available, Toast.LENGTH_LONG).show();
            }
        } else {
            updaterResponderOnLocationUpdate = true;
            location = gpsLocationService.getLocation();
            tempLoc = location;
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
            if (responderUpdateAsync != null && responderUpdateAsync.getStatus() != AsyncTask.Status.FINISHED) {
                responderUpdateAsync.cancel(true);
            }
            if (new Connectivity(ResponderHome.this).isAvailable()) {
                responderUpdateAsync = new ResponderUpdateAsync(ResponderHome.context, Constants.RESPONDER_UPDATE_URL,
                        companyName, null, null, null,null, null, token, latitude,
                        longitude, null, imei, null, null,"1");
                responderUpdateAsync.execute();
            } else {
                Toast.makeText(ResponderHome.this, R.string.internet_not_available, Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Clears "didResponderLoggedInNow" first, so a later onCreate takes the plain distance-loop
     * path. The login request passes "1", "1" in the two positions before the last argument and
     * null last, unlike the distance update. It then starts the loop with a delay of 0, so the
     * first distance report follows at once.
     */
    private void updateResponderLogin() {
        SplashScreen.preferences.edit().putBoolean("didResponderLoggedInNow", false).apply();
        location = gpsLocationService.getLocation();
        if (isLocationAvailable()) {
            // latitude and longitude were just written by isLocationAvailable.
            updaterResponderOnLocationUpdate = true;
            tempLoc = location;
            if (responderUpdateAsync != null) {
                responderUpdateAsync.cancel(true);
            }
            if (new Connectivity(ResponderHome.this).isAvailable()) {
                responderUpdateAsync = new ResponderUpdateAsync(ResponderHome.context, Constants.RESPONDER_UPDATE_URL,
                        companyName, null, null, null, null, null, token, latitude,
                        longitude, null, imei, "1", "1", null);
                responderUpdateAsync.execute();
            } else {
                Toast.makeText(ResponderHome.this, R.string.internet_not_available, Toast.LENGTH_LONG).show();
            }
            mHandler = new Handler();
            mHandler.postDelayed(updateResponderDistanceRunnable, 0* 1000);
            Log.e(TAG, "Responder - Handler Called");
        } else {
            // Here the coordinates are read straight from a new fix, because isLocationAvailable
            // did not store them.
            updaterResponderOnLocationUpdate = true;
            location = gpsLocationService.getLocation();
            tempLoc = location;
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
            if (responderUpdateAsync != null) {
                responderUpdateAsync.cancel(true);
            }
            if (new Connectivity(ResponderHome.this).isAvailable()) {
                responderUpdateAsync = new ResponderUpdateAsync(ResponderHome.context, Constants.RESPONDER_UPDATE_URL,
                        companyName, null, null, null,null, null, token, latitude,
                        longitude, null, imei, "1", "1", null);
                responderUpdateAsync.execute();
            } else {
                Toast.makeText(ResponderHome.this, R.string.internet_not_available, Toast.LENGTH_LONG).show();
            }
            mHandler = new Handler();
            mHandler.postDelayed(updateResponderDistanceRunnable, 0 * 1000);
            Log.e(TAG, "Responder - Handler Called");
        }

    }

    /**
     * Falls back to ANDROID_ID when the telephony service returns no device id, and from Android Q
     * on, where getDeviceId throws SecurityException for ordinary apps.
     */
    private String getIMEI() {
        TelephonyManager telephonyManager = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE));
        String deviceId = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? telephonyManager.getDeviceId() : null;
        if (deviceId == null)
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceId;
    }

    /**
     * A cancelled Timer rejects later schedule calls, so once this runs the hourly chain cannot
     * restart on this mTimer.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
    }

    /**
     * Schedules a single one-hour task. When it fires, it posts back to the main thread and, if
     * the responder is still logged in, runs the on-duty check (the dialog when the app is in
     * front, else the notification) and schedules the next one. The result is an hourly chain that
     * ends at the first firing after logout, or when onDestroy cancels mTimer.
     */
    private void startTimer() {
        mOnDutyTask = new TimerTask() {
            @Override
            public void run() {
                mTimerHandler.post(new Runnable() {
                    public void run() {
                        if (SplashScreen.preferences.getBoolean("isResponderLoggedIn", false)) {
                            if (isAppInForeground(context)) {
                                showDutyDialog(context);
                            } else {
                                showOnDutyCheckNotification(context);
                            }
                            // Resets the guard so that the recursive startTimer call actually
                            // schedules the next hour.
                            isTimerNotScheduled = true;
                            startTimer();
                        }
                    }
                });
            }
        };
        if (isTimerNotScheduled) {
            Log.e(TAG, "startTimer: Scheduled");
            mTimer.schedule(mOnDutyTask, dutyNotificationPeriod);
            isTimerNotScheduled = false;
        }


    }


    /**
     * Reloads preferences on every resume and sends a logged-out user to PressButton. For a launch
     * from the notification, it rearms the timer; the guard in startTimer stops a second task
     * being scheduled when onCreate already armed one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SplashScreen.preferences = PreferenceManager.getDefaultSharedPreferences(ResponderHome.this);
        if (getIntent().hasExtra("isFromOnDutyNotif")) {
            if (getIntent().getBooleanExtra("isFromOnDutyNotif", true)) {
                if (SplashScreen.preferences.getBoolean("isResponderLoggedIn", true))
                    startTimer();
            }

        }
        if (!SplashScreen.preferences.getBoolean("isResponderLoggedIn", false)) {
            Intent intent = new Intent(ResponderHome.this, PressButton.class);
            intent.putExtra("FROM_RESPONDER", true);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Removes pending distance updates, the ten-second auto-logout timer and the hourly on-duty
     * timer so none runs after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isResponderHomeRunning = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(updateResponderDistanceRunnable);
            mHandler.removeCallbacksAndMessages(updateResponderDistanceRunnable);
        }
        if (mAutoLogoutTimer != null) {
            mAutoLogoutTimer.cancel();
            mAutoLogoutTimer.purge();
        }
        stopTimer();
        mTimerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * From Lollipop on, checks this process's own importance (FOREGROUND or VISIBLE) and also
     * counts a locked screen as foreground, so a locked device gets the dialog path. Older
     * versions compare the package of the top task's top activity with this app's package.
     */
    private boolean isAppInForeground(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(appProcessInfo);
            return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)
                    || ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
        } else {
            List<ActivityManager.RunningTaskInfo> taskList = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
            ComponentName componentName = (taskList.get(0)).topActivity;
            return componentName.getPackageName().toLowerCase().equals(
                    context.getPackageName().toLowerCase());
        }
    }


    /**
     * Tapping the notification reopens ResponderHome with isFromOnDutyNotif=true, which onCreate
     * and onResume read. FLAG_UPDATE_CURRENT with request code 0 refreshes the extras of any
     * earlier pending intent. The siren sound comes from the app's raw resources.
     */
    public void showOnDutyCheckNotification(Context context1) {

        final int NOTIFY_ID = 1;

        Intent intent = new Intent(context1, ResponderHome.class);
        intent.putExtra("isFromOnDutyNotif", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context1, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri notificationSound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/siren");
        String name = getString(R.string.app_name);
        // On Android O and later a notification needs a channel. Creating one that already exists
        // leaves its sound and importance as they were.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
            notificationChannel.setDescription("Info");
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setSound(notificationSound, audioAttributes);
            notificationManager = (NotificationManager) context1.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

        }

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("On Duty Check")
                    .setContentText("Are you still on duty?")
                    .setContentIntent(pendingIntent)
                    .build();

        } else {
            notification = new Notification.Builder(context)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("On Duty Check")
                    .setContentText("Are you still on duty?")
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setContentIntent(pendingIntent)
                    .setContentInfo("Info")
                    .build();
        }

        // The "muteAlerts" preference decides whether the siren is attached to the notification.
        SharedPreferences muteAlertPreferences = PreferenceManager.getDefaultSharedPreferences(ResponderHome.context);
        boolean isAllMuted = muteAlertPreferences.getBoolean("muteAlerts", false);
        if (!isAllMuted) {
            notification.sound = notificationSound;
        }

        notificationManager = (NotificationManager) context1
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // NOTIFY_ID 1 is the id that updateAutoLoginLogout and the Yes button cancel.
        notificationManager.notify(NOTIFY_ID, notification);
    }


    /**
     * Shows a dialog that cannot be dismissed by tapping outside it, and arms a 10 s timeout. Yes
     * stores a new last-login time, refreshes the header and sends "1". No stops the hourly timer
     * and sends "0". Both cancel the timeout.
     */
    public void showDutyDialog(final Context context) {
        Log.e(TAG, "showDutyDialog: INSIDE");
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Are you on duty?");
        builder.setCancelable(false);
        builder.setTitle("On Duty Check");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Formats the current time as a 12-hour clock with AM/PM marker, followed by day,
                // month and year.
                String date = new SimpleDateFormat("hh:mm a dd-MM-yyy").format(Calendar.getInstance().getTime());
                SplashScreen.preferences.edit().putString("lastLoginTime", date).apply();
                setUpValue();

                dialog.dismiss();
                isAvailable = "1";
                isDialogClose = true;
                if (notificationManager != null) {
                    notificationManager.cancel(1);
                }
                if (new Connectivity(ResponderHome.this).isAvailable()) {
                    updateAutoLoginLogout();
                }
                if (mAutoLogoutTimer != null) {
                    mAutoLogoutTimer.cancel();
                    mAutoLogoutTimer.purge();
                }

            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                isDialogClose = true;
                isAvailable = "0";
                stopTimer();
                if (new Connectivity(ResponderHome.this).isAvailable()) {
                    updateAutoLoginLogout();
                }
                if (mAutoLogoutTimer != null) {
                    mAutoLogoutTimer.cancel();
                    mAutoLogoutTimer.purge();
                }
            }
        });


        final AlertDialog alertDialog = builder.create();
        // Failure to show the dialog is only logged, and the timeout below is still armed.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isDialogClose = false;
        // If neither button is pressed within autoLogoutPeriod, this runs on the Timer thread: it
        // dismisses the dialog and sends "0", hopping to the UI thread for the network call. The
        // hourly chain then continues only while the "isResponderLoggedIn" preference stays true.
        autoLogoutTask = new TimerTask() {
            @Override
            public void run() {
                Log.e(TAG, "run: TIMER");
                alertDialog.dismiss();
                isAvailable = "0";
                if (new Connectivity(ResponderHome.this).isAvailable()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            updateAutoLoginLogout();
                        }
                    });
                }
            }
        };
        // A new Timer is created for each dialog, so each one has its own timeout, which the
        // buttons cancel.
        mAutoLogoutTimer = new Timer();
        mAutoLogoutTimer.schedule(autoLogoutTask, autoLogoutPeriod);
    }

    /**
     * Takes a View, the signature a layout's onClick attribute requires. It opens
     * ResponderNotification.
     */
    public void movePanicUserInfo(View view) {
        Log.e(TAG, "movePanicUserInfo: ");
        startActivity(new Intent(context, ResponderNotification.class));

    }

    /**
     * Asks Google Play services whether the device settings allow high-accuracy updates every 30 s
     * (fastest every 5 s). setAlwaysShow makes the fix-up dialog appear. RESOLUTION_REQUIRED
     * starts the system dialog with request code 1000, and its answer comes back through
     * onActivityResult.
     */
    private void locationChecker(GoogleApiClient client, final Activity activity) {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(client, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        new Connectivity(ResponderHome.this).isAvailable();
                        Log.d("onlocation", "yes");
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
// Location settings are not satisfied. But this can be fixed
// by showing the user a dialog.
                        try {
// Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(activity, 1000);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }

            }
        });

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.e(TAG, "onConnected: ");

    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e(TAG, "onConnectionSuspended: ");
    }

    /**
     * Without a working Google API connection the screen closes itself.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(TAG, "onConnectionFailed: ");
        finish();
    }

    /**
     * Returns true only when connectivity is present, a GPS or network provider is on, and the fix
     * is non-null with a nonzero latitude. In that case it also stores latitude and longitude. For
     * example, a fix at latitude 0.0 counts as unavailable. Each failure shows a toast and returns
     * false.
     */
    public boolean isLocationAvailable() {
        if (new Connectivity(ResponderHome.this).isAvailable()) {
            Location location = gpsLocationService.getLocation();
            if (isGPSEnable()) {
                if (location != null && location.getLatitude() != 0) {
                    latitude = String.valueOf(location.getLatitude());
                    longitude = String.valueOf(location.getLongitude());
                    return true;
                } else {
                    Log.e(TAG, "getlocation: "+"Location Not Available!");
                    return false;
                }
            }else {
                Toast.makeText(ResponderHome.this, "Please check location setting." + "Location Not Available!", Toast.LENGTH_SHORT).show();
                return false;
            }

        } else {
            Toast.makeText(ResponderHome.this, "Internet connection not available", Toast.LENGTH_LONG).show();
            return false;
        }

    }

    /**
     * Either provider being on is enough. A provider whose check throws is treated as off.
     */
    private boolean isGPSEnable() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        } catch (Exception ex) {
        }
        if (gps_enabled || network_enabled) {
            return true;
        } else
            return false;
    }

}
