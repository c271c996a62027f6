// Stand-in for Facebook's com.facebook.appevents.AppEventsConstants.
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";
}
