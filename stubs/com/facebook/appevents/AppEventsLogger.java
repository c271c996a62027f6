// Stand-in for Facebook's com.facebook.appevents.AppEventsLogger: writes each app event to the log instead of sending it.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";
    private static final String EVENT_NAME_ACTIVATED_APP = "fb_mobile_activate_app";

    private final String packageName;

    private AppEventsLogger(Context context) {
        packageName = context.getPackageName();
    }

    public static void activateApp(Context context) {
        newLogger(context).logEvent(EVENT_NAME_ACTIVATED_APP);
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    /**
     * Only the one-argument form; the real logger also takes values and parameters.
     */
    public void logEvent(String eventName) {
        Log.i(TAG, packageName + ": " + eventName);
    }
}
