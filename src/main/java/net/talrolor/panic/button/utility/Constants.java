/*
 * Central static configuration: endpoint URLs, external policy links, preference and intent action
 * strings, and a few numeric settings. Each endpoint is built by string concatenation when the
 * class is first initialised, from SERVER plus either the "/panic-app/" or the "/panic-app/api/"
 * prefix. Most fields are non-final statics and can be reassigned at run time. The derived URLs
 * keep the values computed at initialisation.
 */
package net.talrolor.panic.button.utility;

public class Constants {
    // The server and Google's web APIs are settings: -Dpanic.server / -Dmaps.server point the app elsewhere.
    public static String SERVER = System.getProperty("panic.server", "https://app.panicservice.example");
    public static String MAPS_BASE_URL = System.getProperty("maps.server", "https://maps.googleapis.com");
    /**
     * The concatenation runs once, during class initialisation, so assigning SERVER later leaves
     * this and every URL built from it unchanged.
     */
    public static String APP_BASE_URL = SERVER + "/panic-app/api/";
    public static String NEW_APP_BASE_URL = SERVER + "/panic-app/";

    /**
     * The three registration-flow URLs sit under "/panic-app/" without "api/". The endpoints from
     * PANIC_ACTIVATE_URL on use the "/panic-app/api/" base.
     */
    public static String REGISTRATION_FIRST_URL = Constants.NEW_APP_BASE_URL + "user_registration_first.php";
    public static String REGISTRATION_STATUS_URL = Constants.NEW_APP_BASE_URL + "get_reg_status.php";
    public static String REGISTRATION_SECOND_URL = Constants.NEW_APP_BASE_URL + "user_registration_second.php";
    /**
     * With the default server this resolves to SERVER followed by
     * "/panic-app/api/log_activation_details.php".
     */
    public static String PANIC_ACTIVATE_URL = Constants.APP_BASE_URL + "log_activation_details.php";
    public static String GET_USER_DETAILS_URL = Constants.APP_BASE_URL + "get_user_details.php";
    public static String USER_UPDATE_URL = Constants.APP_BASE_URL + "user_registration.php";
    public static String PANIC_DEACTIVATE_URL = Constants.APP_BASE_URL + "deactivate.php";
    public static String GET_CRIMES_URL = Constants.APP_BASE_URL + "get_crimes.php";
    public static String ADD_CRIMES_URL = Constants.APP_BASE_URL + "add_crime.php";
    public static String PPP_URL = Constants.APP_BASE_URL + "add_token.php";
    /**
     * These two links are absolute and do not depend on the panic.server setting.
     */
    public static String PRIVACY_POLICY_URL = "https://www.iubenda.com/privacy-policy/71081534";
    public static String TERMS_OF_USE_URL = "https://www.termsfeed.com/terms-conditions/d4b20108648217d29b8aea721062e801";
    public static String GET_SHARE_CRIME_URL = Constants.APP_BASE_URL + "get_crime_map.php";

    //===========================Constants For Responder==============================//
    public static String RESPONDER_LOGIN_URL = Constants.APP_BASE_URL + "responder_login.php";
    public static String RESPONDER_GET_COMPANIES_URL = Constants.APP_BASE_URL + "get_securiry_companies.php";
    public static String RESPONDER_UPDATE_URL = Constants.APP_BASE_URL + "responder_update.php";
    public static String RESPONDER_REGISTRATION_URL = Constants.APP_BASE_URL + "responder_registration.php";
    public static String ADD_EMERGENCY_URL = Constants.APP_BASE_URL + "add_emegency_notification.php";
    public static String RESPONDER_AUTO_LOGIN_LOGOUT_URL = Constants.APP_BASE_URL + "responder_logout_auto_login.php";
    public static String RESPONDER_DISTANCE_URL = Constants.APP_BASE_URL + "responder_distance.php";
    //===========================Constants For Responder==============================//

    public static String APP_SECURITY_ID = "";
    /**
     * Final key string, unlike the mutable URL fields around it.
     */
    public static final String IS_USER_BLOCKED = "IS_USER_BLOCKED";
    /**
     * Mutable static, so a change made at run time is seen by every reader in the process.
     */
    public static int SHAKE_SENSTIVITY = 30;
    public static final int CALLING_REQUEST_CODE = 100;

    /**
     * Intent action strings, implicitly final as interface fields; WearService sets
     * WEAR_START_ACTION for both alarm states.
     */
    public interface ACTION {
        public static String MAIN_ACTION = "com.truiton.foregroundservice.action.main";
        public static String WEAR_START_ACTION = "com.truiton.foregroundservice.action.stopforeground";
        public static String ACTIVATE_PANIC = "com.panic.action.activate";
        public static String ACTIVATE_RESPONDER = "com.panic.action.responder";

    }

    public static final String SECURITY_COMPANY_NAME = "Sentinel Guard Alarms";

}
