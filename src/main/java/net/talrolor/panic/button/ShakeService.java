/*
 * Listens for device shakes while the "isShakeActivated" preference is on and reacts by opening
 * PressButton or asking it for its timer dialog. onCreate stores the service and the default
 * preferences in static fields. onStartCommand starts a new ShakeDetector and, on Android O and
 * later, moves the service to the foreground. The listener stops the service once shake is
 * switched off, and PressButton's static flags showTimerDialogBool and isShakeDialogRunning decide
 * whether a shake launches the activity, opens the dialog or is ignored. onTaskRemoved schedules a
 * restart after the app's task is removed.
 */
package net.talrolor.panic.button;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.squareup.seismic.ShakeDetector;

import java.util.List;

import net.talrolor.panic.button.activities.PressButton;
import net.talrolor.panic.button.activities.SplashScreen;
import net.talrolor.panic.button.utility.Constants;

public class ShakeService extends Service {
    private static final int NOTIFICATION_ID = -1;
    private ShakeDetector shakeDetector;
    private SensorManager sensorManager;
    /**
     * Static so the shake listener can pass it to isAppOnForeground; set in onCreate.
     */
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // The listener and onStartCommand read shake settings through this shared field, so it is
        // filled here before any start command is handled.
        SplashScreen.preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.v("onStartCommand","onStartCommand");

        // Every SDK level ends in detectShake. Only on O and later, and only with shake activated,
        // does the service also go to the foreground.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){


            detectShake();
        }
        else{


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if(SplashScreen.preferences.getBoolean("isShakeActivated", false)) {
                    showForegroundNotification();
                }

                detectShake();

            } else {
                detectShake();
            }
        }

        // START_STICKY asks the system to recreate the service after killing it, calling
        // onStartCommand again with a null intent, which is not read here.
        return START_STICKY;
    }

    /**
     * Called only from the O-and-later branch, since NotificationChannel exists only from that
     * level. startForeground needs the ongoing notification posted under id 2.
     */
    private void showForegroundNotification() {
        // Create a notification channel
        String CHANNEL_ID = "net.talrolor.panic.button.ptalarm";
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "My Background Service", NotificationManager.IMPORTANCE_HIGH);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("PT Alarms is running..")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE);

        startForeground(2, builder.build());
    }


    public void detectShake() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        ShakeDetector.Listener shakelistener  = new ShakeDetector.Listener() {
            @Override public void hearShake() {
                Log.v("hearShake","hearShake");
                // Each shake rechecks the preference, so once it is switched off the next shake
                // stops the service instead of acting.
                if (SplashScreen.preferences.getBoolean("isShakeActivated", false)) {



                    // In the background, a shake launches PressButton unless its shake dialog is
                    // already up, using FLAG_ACTIVITY_NEW_TASK as a service context needs. It also
                    // sets showTimerDialogBool, so the foreground path below relaunches the
                    // activity instead of calling the dialog directly.
                    if(!isAppOnForeground(context)){

                        Log.e("isAppOnForeground", "hearShake: " );
                        if(!PressButton.isShakeDialogRunning) {
                            Log.e("isShakeDialogRunning1", "hearShake: " );
                            Intent intent = new Intent(getApplicationContext(), PressButton.class);
                            Log.v("isAppOnPressButton","isAppOnForegroundPressButton");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                            PressButton.showTimerDialogBool = true;
                            Log.v("isAppOnForeground","isAppOnForeground");
                        }

                    }else{
                        // With the app in front and the flag unset, the dialog is opened on the
                        // stored PressButton.pressButtonCtx instance, except for a signed-in
                        // responder.
                        if(!PressButton.showTimerDialogBool) {
                            Log.e("showTimerDialogBool", "hearShake: " );
                            if(!PressButton.isShakeDialogRunning) {
                                Log.e("isShakeDialogRunning", "hearShake: " );

                                if(!SplashScreen.preferences.getBoolean("isResponderLoggedIn",false))
                                PressButton.pressButtonCtx.shakeServiceTimerDialog(PressButton.pressButtonCtx);
                            }
                        } else {


                            Log.v("directact","directact");
                            if(!PressButton.isShakeDialogRunning)
                            {

                                Intent intent = new Intent(getApplicationContext(), PressButton.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                PressButton.showTimerDialogBool = true;
                            }

                        }
                    }
                } else {
                    Log.v("HearShake","hearShake");
                    ShakeService.this.stopSelf();
                }
            }
        };

        // A new start command replaces the detector, so the one before it stops listening first.
        if (shakeDetector != null) {
            shakeDetector.stop();
        }
        shakeDetector = new ShakeDetector(shakelistener);
        shakeDetector.setSensitivity(Constants.SHAKE_SENSTIVITY);
        shakeDetector.start(sensorManager);
    }

    @Override
    public void onDestroy() {
        // Stopping the detector unregisters its sensor listener, so shakes are no longer reported
        // after the service ends.
        if (shakeDetector != null) {
            shakeDetector.stop();
        }
        super.onDestroy();
    }



    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Only a process whose name equals the package name counts, so the app's other named processes
     * do not make it foreground.
     */
    private boolean isAppOnForeground(Context context) {

        //returns true if app is on foreground and false when in background.

        android.app.ActivityManager activityManager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        if (appProcesses == null)
            return false;

        final String packageName = context.getPackageName();
        for (android.app.ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Intent restartServiceIntent = new Intent(getApplicationContext(),
                this.getClass());
        restartServiceIntent.setPackage(getPackageName());
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // The restart fires about one second after the task is removed, on the elapsed-time clock.
        // ELAPSED_REALTIME does not wake a sleeping device, so it may wait until the device next
        // wakes.
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
    }

}
