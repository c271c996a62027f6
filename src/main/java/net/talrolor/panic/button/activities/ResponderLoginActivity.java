/*
 * Logs a responder in by posting the contact number, hashed password, IMEI and stored company name
 * as one encrypted token, then decrypting the reply. validate must run before loginResponder,
 * because it fills the contact, password and companyName fields that getParams reads when Volley
 * builds the body. On a Status of 200 the reply fills SplashScreen.preferences with login flags,
 * name, image and login time. It then opens ResponderHome in a fresh task and also closes
 * PressButton if it reports running. The start location in ResponderHome is filled the first time
 * a reply is parsed.
 */
package net.talrolor.panic.button.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.talrolor.panic.button.Connectivity;
import net.talrolor.panic.button.GPSLocationService;
import net.talrolor.panic.button.R;
import net.talrolor.panic.button.interfaces.NetWorkRequestConfig;
import net.talrolor.panic.button.utility.AESBase64Wrapper;
import net.talrolor.panic.button.utility.Constants;
import net.talrolor.panic.button.utility.MyVolley;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponderLoginActivity extends AppCompatActivity {

    private EditText resContactNum, resPassword;
    private Button resLoginBtn, resRegistrationBtn;
    private static final String TAG = ResponderLoginActivity.class.getSimpleName();
    /**
     * Written by validate and read later by getParams. password holds the md5Password result, not
     * the typed text.
     */
    private String contact, password, companyName;
    private ProgressBar progress;

    /**
     * Used at startup when offline. OK closes the activity, and the dialog cannot be cancelled any
     * other way.
     */
    public void showConformation() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ResponderLoginActivity.this);
        builder.setMessage("Please Check your internet connection!");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigns SplashScreen's shared static preferences here, so this activity and the code it
        // reaches through them have them set.
        SplashScreen.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_responder_login);
        initView();
        if (!new Connectivity(this).isAvailable())
            showConformation();

        resLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked again on each tap because it may have changed since
                // startup. Being offline at this point gives a toast, not the closing dialog.
                if (new Connectivity(ResponderLoginActivity.this).isAvailable()) {
                    if (validate()) {
                        loginResponder();
                    }
                } else {
                    Toast.makeText(ResponderLoginActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });

        resRegistrationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ResponderLoginActivity.this, ResponderRegistrationActivity.class));
            }
        });
    }


    private void loginResponder() {
        // Created before the request so the response listener, which runs later, can read a
        // location from it.
        final GPSLocationService gpsLocationService = new GPSLocationService(ResponderLoginActivity.this);
        progress.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.RESPONDER_LOGIN_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "EncryptedResponse: " + response);

                // If decryption throws, this stays null. The parse below then fails into a catch,
                // and with successCode still 0 and message null the listener only hides the
                // spinner.
                String decryptedResponse = null;
                try {
                    AESBase64Wrapper aesBase64Wrapper = new AESBase64Wrapper();
                    decryptedResponse = aesBase64Wrapper.decodeAndDecrypt(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e(TAG, "GETDetails:onResponse: " + decryptedResponse);
                JSONObject jsonObject = null;
                int successCode = 0;
                String message = null;
                try {
                    JSONObject reply = new JSONObject(decryptedResponse);
                    jsonObject = reply.getJSONObject("data");
                    successCode = jsonObject.getInt("Status");
                    message = jsonObject.getString("Message");

                    // Filled only while the static is null, so at most once until it is reset.
                    // Both branches do the same thing: fetch a location again and save it as
                    // "lat:lng", for example 12.5 and 77.25 become "12.5:77.25". Status and
                    // Message are read before this block, so an exception here leaves the login
                    // result unchanged.
                    if (ResponderHome.START_LOCATION == null) {
                        ResponderHome.START_LOCATION = gpsLocationService.getLocation();
                        if (ResponderHome.START_LOCATION.getLatitude() == 0) {
                            ResponderHome.START_LOCATION = gpsLocationService.getLocation();
                            String lat = String.valueOf(ResponderHome.START_LOCATION.getLatitude());
                            String log = String.valueOf(ResponderHome.START_LOCATION.getLongitude());
                            SplashScreen.preferences.edit().putString("START_LOCATION", lat + ":" + log).apply();
                        } else {
                            ResponderHome.START_LOCATION = gpsLocationService.getLocation();
                            String lat = String.valueOf(ResponderHome.START_LOCATION.getLatitude());
                            String log = String.valueOf(ResponderHome.START_LOCATION.getLongitude());
                            SplashScreen.preferences.edit().putString("START_LOCATION", lat + ":" + log).apply();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 200 is the Status field inside data, not the HTTP status code.
                if (successCode == 200) {
                    SplashScreen.preferences.edit().putBoolean("isResponderLoggedIn", true).apply();
                    SplashScreen.preferences.edit().putBoolean("didResponderLoggedInNow", true).apply();
                    Intent intent = new Intent(ResponderLoginActivity.this, ResponderHome.class);
                    try {
                        // The pattern gives the time on a 12-hour clock with an AM/PM marker,
                        // followed by day, month and year.
                        DateFormat df = new SimpleDateFormat("hh:mm a dd-MM-yyy");

                        // Name and image come from the first element of the response array. A
                        // JSONException here skips saving the profile values, but login still
                        // continues below.
                        String name = jsonObject.getJSONArray("response").getJSONObject(0).getString("first_name") + " "
                                + jsonObject.getJSONArray("response").getJSONObject(0).getString("last_name");
                        String picUrl = jsonObject.getJSONArray("response").getJSONObject(0).getString("image");
                        String loginTime = df.format(Calendar.getInstance().getTime());
                        SplashScreen.preferences.edit().putString("name", name).apply();
                        SplashScreen.preferences.edit().putString("image", picUrl).apply();
                        SplashScreen.preferences.edit().putString("lastLoginTime", loginTime).apply();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Clearing the task means back from ResponderHome cannot return to this login
                    // screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("COMPANY", companyName);
                    startActivity(intent);
                    finish();
                    if (PressButton.isActivityRunning) {
                        // Also finishes a running PressButton through its static context
                        // reference.
                        PressButton.pressButtonCtx.finish();
                    }
                } else {
                    // A failed login shows the server's message when one was read. Otherwise it
                    // fails silently, apart from hiding the spinner.
                    if (message != null) {
                        Toast.makeText(ResponderLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
                progress.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                // Timeouts and connection failures come without a response body
                if (response != null) {
                    String errorString = new String(response.data);
                    try {
                        JSONObject object = new JSONObject(errorString);
                        String message = object.getString("Message");
                        Toast.makeText(ResponderLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                progress.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // All four values go into one JSON object, which encryptAndEncode turns into the
                // single "token" form field. PressButton.imei is read from a static field at the
                // time the body is built.
                Map<String, String> params = new HashMap<>();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("imei", PressButton.imei);
                    jsonObject.put("contact_no", contact);
                    jsonObject.put("password", password);
                    jsonObject.put("security_company", companyName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AESBase64Wrapper aesBase64Wrapper = new AESBase64Wrapper();
                String encryptedData = aesBase64Wrapper.encryptAndEncode(jsonObject.toString());
                params.put("token", encryptedData);
                Log.e("Encypted JSON", encryptedData);
                Log.e("Request", params.toString());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                NetWorkRequestConfig.MY_SOCKET_TIMEOUT_MS,
                NetWorkRequestConfig.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyVolley.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void initView() {
        resContactNum = (EditText) findViewById(R.id.responder_contact_num);
        resPassword = (EditText) findViewById(R.id.responder_password);
        resLoginBtn = (Button) findViewById(R.id.responder_login_btn);
        resRegistrationBtn = (Button) findViewById(R.id.responder_registration_btn);
        progress = (ProgressBar) findViewById(R.id.progressBar);
    }

    /**
     * Trims both inputs, stores the hashed password, and reads the company name with "not
     * available" as the fallback. These fields are assigned even when the method returns false.
     * Only the first empty field gets an error, with contact checked first.
     */
    public boolean validate() {
        contact = resContactNum.getText().toString().trim();
        password = ResponderRegistrationActivity.md5Password(resPassword.getText().toString().trim());
        companyName = SplashScreen.preferences.getString("company_name", "not available").trim();

        Log.e(TAG, "validate: "+contact+":"+companyName );
        if (contact.length() == 0) {
            resContactNum.setError("Contact is required!");
            return false;
        } else if (resPassword.getText().toString().trim().length() == 0) {
            resPassword.setError("Password is required!");
            return false;
        }
        return true;
    }
}
