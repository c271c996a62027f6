/*
 * String keys whose values equal their field names, covering user id, names, mobile number, device
 * token, registration status and news message. The fields are non-final, so reassigning one
 * changes that key for every later lookup.
 */
package net.talrolor.panic.button.utility;

public class PreferenceKey {
    public static String USER_ID = "USER_ID";
    public static String LAST_NAME = "LAST_NAME";
    public static String FIRST_NAME = "FIRST_NAME";
    public static String MOBILE_NO = "MOBILE_NO";
    public static String DEVICE_TOKEN = "DEVICE_TOKEN";
    public static String REGISTRATION_STATUS = "REGISTRATION_STATUS";
    public static String NEWS_MESSAGE = "NEWS_MESSAGE";
}
