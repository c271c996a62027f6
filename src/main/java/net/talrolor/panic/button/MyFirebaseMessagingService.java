/*
 * Turns each Firebase data message into a local notification and an in-app broadcast.
 * onMessageReceived reads the "message" and "type" fields and passes them to generateNotification.
 * It then stores the message in default shared preferences and sends a local NEWS_MESSAGE
 * broadcast carrying it. generateNotification chooses one branch by type and text markers and
 * builds a notification on the alarm channel. Tapping it opens AdminNotification,
 * ResponderNotification, a link, MapActivity or PressButton, and it is posted under the static
 * NOTIFICATION_ID counter. generateNotification builds from the context field that
 * onMessageReceived sets, so it depends on that call running first.
 */
package net.talrolor.panic.button;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import net.talrolor.panic.button.activities.AdminNotification;
import net.talrolor.panic.button.activities.MapActivity;
import net.talrolor.panic.button.activities.PressButton;
import net.talrolor.panic.button.activities.ResponderNotification;
import net.talrolor.panic.button.utility.PreferenceKey;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Action string of the local broadcast sent for every received message; receivers read the
     * text from its "message" extra.
     */
    public static final String NEWS_MESSAGE = "NEWS_MESSAGE";
    private static final String NOTIFICATION_CHANNEL_ID = "BullHorn PT Alarm";
    /**
     * Id of the channel every notification here is posted to on Android O and later, created with
     * the siren sound and high importance.
     */
    private static final String NOTIFICATION_CHANNEL_ID_NEW = "BullHorn PT Alarms";

    private LocalBroadcastManager broadcaster;
    /**
     * Next notification id. It is static, so it keeps counting across service instances within one
     * process and starts again at 0 in a new process. Each branch posts under the current value
     * and then adds one, so a new notification does not replace an earlier one from the same
     * process.
     */
    static int NOTIFICATION_ID = 0;
    public static final int notifyID = 901;

    /**
     * Coordinates of the last map alert, written by the map branch of generateNotification along
     * with the same values sent as intent extras.
     */
    public static double latNotify;
    public static double longNotify;

    Bitmap bitmap;
    Context context;
    NotificationCompat.Builder builder;
    SharedPreferences preferences;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // generateNotification builds its intents and notifications from this field, so it has to
        // be set before that call.
        context = this;
        String message;
        Log.d(TAG, "Notification Message Body: " + remoteMessage.getData());

        // Either value is null when the payload lacks that key. A null type can still match the
        // Follow-me, link or map branches, while a null message can only reach the type branches.
        message = remoteMessage.getData().get("message");
        String type = remoteMessage.getData().get("type");

        // The notification is posted before the message is stored and broadcast. An exception
        // thrown while building it, such as an unparsable map coordinate, skips both later steps.
        generateNotification(message, type);

        // The latest message is kept under PreferenceKey.NEWS_MESSAGE so it outlives this call;
        // apply() writes it to disk asynchronously.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PreferenceKey.NEWS_MESSAGE, message);
        editor.apply();


        // A local broadcast reaches only receivers registered in this app's process for the
        // NEWS_MESSAGE action.
        broadcaster = LocalBroadcastManager.getInstance(getBaseContext());
        Intent intent = new Intent(NEWS_MESSAGE);
        intent.putExtra("message", message);
        broadcaster.sendBroadcast(intent);


    }



    /**
     * The branch order is the routing rule. Types "3" and "4" are checked before any text markers.
     * A message containing "==", or "##" followed by "lat@lng", goes to the link or map branch even
     * when its type is "5" or "7". An unmatched pair posts nothing.
     */
    public void generateNotification(String message, String type) {

        // One timestamp is taken up front and shown as the post time of whichever branch runs.
        long when = System.currentTimeMillis();

        Log.e("notificationManager", "" + message);
        Log.e("notificationManager", "" + type);

        // The siren raw resource is addressed through the package name. The same URI becomes the
        // channel sound and the per-notification sound in the branches below.
        Uri soundUri = Uri.parse("android.resource://" + this.getPackageName() + "/raw/siren");
        Log.e("notificationManager", "" + soundUri);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String contentTitle = getString(R.string.app_name);
        CharSequence channelName = getString(R.string.app_name);
        // Channels exist only from Android O. The channel is created on every call, which leaves
        // an existing one with its first sound and importance, because creating an existing
        // channel id only updates its name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {

            // Sonification content with notification usage makes the channel's siren play as a
            // notification sound.
            AudioAttributes audioAtt = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_NEW, channelName, importance);
            mChannel.setSound(soundUri, audioAtt);

            if (mNotifyMgr != null) {
                mNotifyMgr.createNotificationChannel(mChannel);
            }
            Log.d(TAG, "generateNotification:mChannel set SoundURI" + soundUri);
        }

        // Untyped messages are recognised only by the "Follow-me" text. Because this check comes
        // first, such a message is never read as a link or map alert even if it also contains "=="
        // or "##". With any type set, the same text falls through to the later branches.
        if (type == null && message != null && message.contains("Follow-me")) {
            Intent intentAlert = new Intent(context, AdminNotification.class);
            intentAlert.putExtra("message", message);
            // The notification id is the request code, so each admin notification keeps its own
            // PendingIntent and opens with its own message.
            PendingIntent pAlert = PendingIntent.getActivity(context, NOTIFICATION_ID, intentAlert, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID_NEW)
                        .setContentTitle(contentTitle)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentText("" + message)
                        .setStyle(new Notification.BigTextStyle().bigText(message))
                        .setContentIntent(pAlert)
                        .setWhen(when)
                        .build();
            } else {
                notification = new Notification.Builder(context)
                        .setContentTitle(contentTitle)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentText("" + message)
                        .setStyle(new Notification.BigTextStyle().bigText(message))
                        .setContentIntent(pAlert)
                        .setWhen(when)
                        .build();

            }
            // Auto-cancel removes the notification from the shade once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // When "muteAlerts" is false or unset, the siren is attached as this notification's
            // own sound; when it is true, no sound is attached here.
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("muteAlerts", false)) {
                notification.sound = soundUri;

                notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/siren");
            }
            Log.d(TAG, "generateNotification:mChannel set Follow-Me" + soundUri);
            mNotifyMgr.notify(NOTIFICATION_ID, notification);
            NOTIFICATION_ID += 1;

        }
        else if (type != null && type.equals("3")) {
            // Type "3" opens AdminNotification like the Follow-me case but also passes the type,
            // and it matches by type alone, whatever the text contains.
            Intent intentAlert = new Intent(context, AdminNotification.class);
            intentAlert.putExtra("message", message);
            intentAlert.putExtra("type", type);
            PendingIntent pAlert = PendingIntent.getActivity(context, NOTIFICATION_ID, intentAlert, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID_NEW)
                        .setContentTitle(contentTitle)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentText("" + message)
                        .setStyle(new Notification.BigTextStyle().bigText(message))
                        .setContentIntent(pAlert)
                        .setWhen(when)
                        .build();
                // Here the mute check sits inside each SDK branch, with the same effect as in the
                // other branches.
                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("muteAlerts", false))
                    notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/siren");

            } else {
                notification = new Notification.Builder(context)
                        .setContentTitle(contentTitle)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentText("" + message)
                        .setStyle(new Notification.BigTextStyle().bigText(message))
                        .setContentIntent(pAlert)
                        .setWhen(when)
                        .build();
                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("muteAlerts", false))
                    notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/siren");

            }
            notification.flags |= Notification.FLAG_AUTO_CANCEL;


            Log.d(TAG, "generateNotification:mChannel set Type 3" + soundUri);
            mNotifyMgr.notify(NOTIFICATION_ID, notification);
            NOTIFICATION_ID += 1;

        }
        else if (type != null && type.equals("4")) {

            // Type "4" panic alerts are shown only to a signed-in responder. With
            // "isResponderLoggedIn" false or unset, this branch posts nothing and the counter does
            // not move.
            preferences = PreferenceManager.getDefaultSharedPreferences(context);

            Boolean isResponderLoggedIn = preferences.getBoolean("isResponderLoggedIn", false);
            if (isResponderLoggedIn) {

                String name = null, contact = null,lat = null,lon = null,imgesUrl = null;

                // The message is parsed as a JSON object whose five string fields are read first
                // and only then saved to preferences. If a key is missing, getString throws at
                // that key. Nothing is saved, the fields already read keep their values, the rest
                // stay null, and the notification is still posted with them.
                try {
                    JSONObject jsonObject = new JSONObject(message);

                    name = jsonObject.getString("user_name");
                    lat = jsonObject.getString("current_latitude");
                    lon = jsonObject.getString("current_longitude");
                    contact = jsonObject.getString("contact_no");
                    imgesUrl = jsonObject.getString("image");

                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("name", name).apply();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lat", lat).apply();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lon", lon).apply();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("contact", contact).apply();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("imageUrl", imgesUrl).apply();

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The responder screen receives the parsed values as extras under its own key
                // names, such as userName and latitude.
                Intent intent = new Intent(context, ResponderNotification.class);
                intent.putExtra("userName", name);
                intent.putExtra("latitude", lat);
                intent.putExtra("longitude", lon);
                intent.putExtra("userContact", contact);
                intent.putExtra("userImage", imgesUrl);
                // Request code 0 with FLAG_UPDATE_CURRENT makes every type "4" notification share
                // one PendingIntent. A new alert overwrites its extras, so tapping an older
                // notification opens the newest user's details, and FLAG_ONE_SHOT lets one tap
                // through until a later alert creates it again.
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notification = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID_NEW)
                            .setContentTitle(contentTitle)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setContentText("Alert! A user has pressed for panic")
                            .setStyle(new Notification.BigTextStyle().bigText(null))
                            .setContentIntent(pIntent)
                            .setWhen(when)
                            .build();

                } else {
                    notification = new Notification.Builder(context)
                            .setContentTitle(contentTitle)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setContentText("Alert! A user has pressed for panic")
                            .setStyle(new Notification.BigTextStyle().bigText(null))
                            .setContentIntent(pIntent)
                            .setWhen(when)
                            .build();

                }

                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("muteAlerts", false))
                    notification.sound = soundUri;
                Log.d(TAG, "generateNotification:mChannel set Type 4" + soundUri);
                // Default vibration is added on top of the sound; the Follow-me and type "3"
                // branches do not add it.
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                mNotifyMgr.notify(NOTIFICATION_ID, notification);
                NOTIFICATION_ID += 1;
            }


        }
        else if (message != null && message.contains("==")) {
            // Only the first two pieces are used. A message "a==b==c" shows "a" and opens "b", and
            // "a==" keeps its empty link, so the text is still shown.
            String msgAlert = message.split("==", -1)[0];
            String url = message.split("==", -1)[1];
            // An ACTION_VIEW intent with the link as data lets whichever app handles that URI open
            // it. PendingIntent matching compares the data, so different links keep separate
            // PendingIntents despite the shared request code 0.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            PendingIntent pAlert = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID_NEW)
                        .setContentTitle(contentTitle)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentText("" + msgAlert)
                        .setStyle(new Notification.BigTextStyle().bigText(msgAlert))
                        .setContentIntent(pAlert)
                        .setWhen(when)
                        .build();

            } else {
                notification = new Notification.Builder(context)
                        .setContentTitle(contentTitle)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentText("" + msgAlert)
                        .setStyle(new Notification.BigTextStyle().bigText(msgAlert))
                        .setContentIntent(pAlert)
                        .setWhen(when)
                        .build();

            }
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("muteAlerts", false))
                notification.sound = soundUri;

            Log.d(TAG, "generateNotification:mChannel set In ==" + soundUri);
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            mNotifyMgr.notify(NOTIFICATION_ID, notification);
            NOTIFICATION_ID += 1;


        }
        // The map branch needs "lat@lng" after the marker; without the separator the message
        // falls through to the branches below.
        else if (message != null && message.contains("##") && message.split("##", -1)[1].contains("@")) {
            String msgAlert = message.split("##")[0];
            String coordinates = message.split("##")[1];
            String[] latlong = coordinates.split("@");
            String latitude = latlong[0];
            String longitude = latlong[1];

            Intent intent = new Intent(context, MapActivity.class);
            intent.putExtra("isStartedByNotification",true);
            // CLEAR_TOP with SINGLE_TOP reuses a MapActivity already on top of its task, which
            // receives the new intent instead of a second copy being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("latNotify",Double.parseDouble(latitude));
            intent.putExtra("longNotify",Double.parseDouble(longitude));
            latNotify = Double.parseDouble(latitude);
            longNotify = Double.parseDouble(longitude);


            intent.setAction("intentAction");

            // Request code 0 and a fixed action make all map notifications share one
            // PendingIntent. FLAG_UPDATE_CURRENT overwrites its coordinates, so tapping any of
            // them opens the latest position.
            PendingIntent pAlert = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID_NEW)
                        .setContentTitle(contentTitle)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentText("" + msgAlert)
                        .setStyle(new Notification.BigTextStyle().bigText(msgAlert))
                        .setContentIntent(pAlert)
                        .setWhen(when)
                        .build();

            } else {
                notification = new Notification.Builder(context)
                        .setContentTitle(contentTitle)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentText("" + msgAlert)
                        .setStyle(new Notification.BigTextStyle().bigText(msgAlert))
                        .setContentIntent(pAlert)
                        .setWhen(when)
                        .build();

            }
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("muteAlerts", false))
                notification.sound = soundUri;

            Log.d(TAG, "generateNotification:mChannel set In ##" + soundUri);
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            mNotifyMgr.notify(NOTIFICATION_ID, notification);
            NOTIFICATION_ID += 1;


        }
        else if (type != null && type.equals("5")) {
            //Auto logout

            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The responder flag is cleared before posting, so type "4" alerts stop showing until
            // "isResponderLoggedIn" is set true again. This notification opens PressButton.
            preferences.edit().putBoolean("isResponderLoggedIn", false).apply();
            Log.e(TAG, "generateNotification: AUTO LOGOUT NOTIFICATION"  );

            Intent intent = new Intent(context, PressButton.class);
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID_NEW)
                        .setContentTitle(contentTitle)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentText("" + message)
                        .setStyle(new Notification.BigTextStyle().bigText(message))
                        .setContentIntent(pIntent)
                        .setWhen(when)
                        .build();

            } else {
                notification = new Notification.Builder(context)
                        .setContentTitle(contentTitle)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentText(message)
                        .setStyle(new Notification.BigTextStyle().bigText(message))
                        .setContentIntent(pIntent)
                        .setWhen(when)
                        .build();

            }

            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("muteAlerts", false))
                notification.sound = soundUri;
            Log.d(TAG, "generateNotification:mChannel set Type 5" + soundUri);
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            mNotifyMgr.notify(NOTIFICATION_ID, notification);
            NOTIFICATION_ID += 1;

        } else if (type != null && type.equals("7")) {
            // Type "7" is handled like an untyped Follow-me message but for any text, and it adds
            // vibration. It is reached only when the text has neither "==" nor a "##" part
            // containing "@".
            Intent intentAlert = new Intent(context, AdminNotification.class);
            intentAlert.putExtra("message", message);
            PendingIntent pAlert = PendingIntent.getActivity(context, NOTIFICATION_ID, intentAlert, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID_NEW)
                        .setContentTitle(contentTitle)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentText("" + message)
                        .setStyle(new Notification.BigTextStyle().bigText(message))
                        .setContentIntent(pAlert)
                        .setWhen(when)
                        .build();

            } else {
                notification = new Notification.Builder(context)
                        .setContentTitle(contentTitle)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentText("" + message)
                        .setStyle(new Notification.BigTextStyle().bigText(message))
                        .setContentIntent(pAlert)
                        .setWhen(when)
                        .build();

            }
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("muteAlerts", false))
                notification.sound = soundUri;
            Log.d(TAG, "generateNotification:mChannel set Type 7" + soundUri);
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            mNotifyMgr.notify(NOTIFICATION_ID, notification);
            NOTIFICATION_ID += 1;

        }


    }
}
