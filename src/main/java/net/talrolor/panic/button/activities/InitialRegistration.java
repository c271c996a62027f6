/*
 * Collects a first name, surname and mobile number, checks them, and posts them to the
 * registration endpoint together with a device identifier and the Firebase instance token. The
 * reply decides what happens next. A success of 1 passes the user object to setValuesToForm, which
 * stores the user in shared preferences and then opens PressButton or NewsLandingPage, or shows a
 * review dialog. Any other success value appears in an error dialog, and an HTTP error shows the
 * server's Message as a toast. The please-wait dialog covers the whole request and is closed in
 * both listeners.
 */
package net.talrolor.panic.button.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.talrolor.panic.button.R;
import net.talrolor.panic.button.interfaces.NetWorkRequestConfig;
import net.talrolor.panic.button.utility.Constants;
import net.talrolor.panic.button.utility.MyVolley;
import net.talrolor.panic.button.utility.PreferenceKey;

import org.json.JSONException;
import org.json.JSONObject;

public class InitialRegistration extends AppCompatActivity {

    /**
     * Tag for the log lines. Response bodies, request params and the token are all logged under
     * it.
     */
    private static final String TAG = InitialRegistration.class.getName();
    private EditText firstName, mobileNo, lastName;
    private Button registerButton;
    /**
     * imeiNo comes from getIMEI in onCreate and is sent as user_imei. deviceToken is sent as
     * device_token.
     */
    private String imeiNo, deviceToken;
    private ProgressDialog pleaseWaitDialog;
    private Context context;
    private ProgressBar progressBarOnSubmit;
    /**
     * Default shared preferences. The token, user id, names, mobile and status are stored here,
     * and for activated users also the contacts and home coordinates.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_registration);
        context = this;

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The token is stored before the views are set up. If no token has been issued yet it is
        // null: that null is stored, and an empty device_token is sent.
        deviceToken = FirebaseInstanceId.getInstance().getToken();
        preferences.edit().putString(PreferenceKey.DEVICE_TOKEN, deviceToken).apply();
        Log.e(TAG, "onCreate: " + deviceToken);
        initViews();
        // Read only once, at creation. A phone-state permission granted later is not picked up
        // until the activity is created again.
        imeiNo = getIMEI();


        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every field check passes; otherwise validate marks the
                // first failing field.
                if (validate()) {
                    initialRegistration();
                }
            }
        });
    }

    /**
     * Called by validate after setError on the failing field; requestFocus moves the input there.
     */
    private void focusOnView(final View viewForFocus) {
        viewForFocus.requestFocus();
        viewForFocus.scrollTo(0, viewForFocus.getTop());
    }

    /**
     * Shows the blocking spinner, then queues one form POST on the shared MyVolley queue. Both
     * listeners dismiss the spinner, whether or not the reply parses. The click listener calls
     * this on the UI thread, so runOnUiThread runs the body at once.
     */
    private void initialRegistration() {
        showLoadingDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.REGISTRATION_FIRST_URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "initialRegistration EncryptedResponse: " + response);
                        String decryptString = null;

                        Log.d(TAG, "initialRegistration:onResponse: " + decryptString);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing success key throws here. Both catch blocks below fall
                            // through to the dismiss, so the spinner closes and nothing else is
                            // shown.
                            String success = jsonObject.getString("success");


                            // When user_info is present it replaces the top-level object, so
                            // setValuesToForm reads fields from it. The error dialog shows the
                            // success value read above.
                            if (jsonObject.has("user_info")) {
                                jsonObject = new JSONObject(response).getJSONObject("user_info");
                            }

                            // Only the string 1 counts as success. Any other value, such as 0,
                            // becomes the error dialog's text.
                            if (success.equalsIgnoreCase("1")) {
                                setValuesToForm(jsonObject);
                            } else {
                                showErrorDialog(success);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        pleaseWaitDialog.dismiss();

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // networkResponse is null when no HTTP response arrived, for example
                            // after the timeout. In that case only the spinner closes.
                            NetworkResponse networkResponse = error.networkResponse;
                            if (networkResponse != null) {
                                // The body is expected to be JSON with a Message key. Otherwise
                                // the JSONException is caught and no toast is shown.
                                String body = new String(networkResponse.data);
                                Log.e(TAG, "onErrorResponse: " + body);
                                JSONObject jsonObject = new JSONObject(body);
                                String message = jsonObject.getString("Message");
                                Toast.makeText(InitialRegistration.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        pleaseWaitDialog.dismiss();


                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();

                        params.put("user_fname", firstName.getText().toString().trim());
                        params.put("user_lname", lastName.getText().toString().trim());
                        params.put("user_mobile_no", mobileNo.getText().toString().trim());
                        params.put("user_imei", imeiNo);
                        params.put("device_token", deviceToken != null ? deviceToken : "");
                        params.put("security_company_name", "Example Security Company");
                        Log.d(TAG, "initialRegistration:Request      " + params.toString());


                        return params;
                    }
                };

                // One attempt of 30 s: a registration POST that timed out is not sent again, and
                // the error listener then dismisses the dialog.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(NetWorkRequestConfig.MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MyVolley.getInstance(InitialRegistration.this).addToRequestQueue(stringRequest);

            }
        });

    }

    /**
     * Saves the user's id and the entered names and mobile, then routes on reg_status. Activated
     * stores the returned contacts, company and home coordinates and opens PressButton. Any other
     * status opens NewsLandingPage. A missing status shows the review dialog. A JSONException is
     * only printed, which leaves the screen open with whatever was already applied.
     */
    private void setValuesToForm(JSONObject jsonObject) {
        Log.e(TAG, "setValuesToForm: " + jsonObject.toString());
        try {
            // Reads user_id when present, otherwise id; {"id": 12} gives 12. getInt also accepts a
            // numeric string such as "12".
            int id=jsonObject.getInt(!jsonObject.has("user_id")?"id":"user_id");
            // Each field is written with its own apply, so these four are stored even if a later
            // read throws.
            preferences.edit().putInt(PreferenceKey.USER_ID, id)
                    .apply();
            preferences.edit().putString(PreferenceKey.FIRST_NAME, firstName.getText().toString().trim())
                    .apply();
            preferences.edit().putString(PreferenceKey.LAST_NAME, lastName.getText().toString().trim()).
                    apply();
            preferences.edit().putString(PreferenceKey.MOBILE_NO, mobileNo.getText().toString().trim()).apply();

            if (jsonObject.has("reg_status")) {
                SharedPreferences.Editor editor = preferences.edit();
                String registrationStatus = jsonObject.getString("reg_status");
                // The status is applied on its own before the Activated branch reads the contacts,
                // so it is kept even if a contact key is missing.
                editor.putString(PreferenceKey.REGISTRATION_STATUS, registrationStatus)
                        .apply();

                if (registrationStatus.equalsIgnoreCase("Activated")) {

                    // All five contact keys must be present. getString throws on a missing one,
                    // which skips the navigation.
                    String contact1 = jsonObject.getString("first_contact");
                    String contact2 = jsonObject.getString("second_contact");
                    String contact3 = jsonObject.getString("third_contact");
                    String contact4 = jsonObject.getString("fourth_contact");
                    String contact5 = jsonObject.getString("fifth_contact");

                    // The response's user_mobile_no is stored as company_number, separately from
                    // the mobile entered in the form.
                    editor.putString("company_number", jsonObject.getString("user_mobile_no"));
                    editor.putString("company_name", jsonObject.getString("security_company_name"));

                    editor.putString("contact1", contact1);
                    editor.putString("contact2", contact2);
                    editor.putString("contact3", contact3);
                    editor.putString("contact4", contact4);
                    editor.putString("contact5", contact5);

                    editor.putString("lat", jsonObject.getString("fifth_contact"));
                    editor.putString("log", jsonObject.getString("fifth_contact"));


                    // Non-empty contacts are gathered into a set, so repeats collapse: 111, empty,
                    // 111, 222, empty gives {111, 222}. A HashSet keeps no order.
                    Set<String> strings = new HashSet<>();
                    if (!contact1.equalsIgnoreCase("")) {
                        strings.add(contact1);
                    }

                    if (!contact2.equalsIgnoreCase("")) {
                        strings.add(contact2);
                    }

                    if (!contact3.equalsIgnoreCase("")) {
                        strings.add(contact3);
                    }

                    if (!contact4.equalsIgnoreCase("")) {
                        strings.add(contact4);
                    }

                    if (!contact5.equalsIgnoreCase("")) {
                        strings.add(contact5);
                    }

                    editor.putStringSet("numbers", strings);
                    // These replace the lat and log values put earlier on the same editor, so the
                    // stored pair is home_latitude and home_longitude.
                    editor.putString("lat", jsonObject.getString("home_latitude"));
                    editor.putString("log", jsonObject.getString("home_longitude"));


                    // One apply commits the contacts, company fields, number set and coordinates
                    // together.
                    editor.apply();

                    // finish removes this screen, so Back from PressButton does not return to the
                    // form.
                    Toast.makeText(context, getResources().getString(R.string.already_registered), Toast.LENGTH_LONG).show();
                    startActivity(new Intent(InitialRegistration.this, PressButton.class));
                    finish();
                } else {
                    // Any status other than Activated (compared ignoring case) is stored, and the
                    // user goes to NewsLandingPage.
                    editor.apply();
                    startActivity(new Intent(InitialRegistration.this, NewsLandingPage.class));
                    finish();
                }

            } else {
                // Without reg_status, the user id and form values are already saved. The dialog
                // holds the screen until OK is pressed.
                showDialog();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void showLoadingDialog() {
        // A new dialog is created for each request and kept in the field so the listeners can
        // dismiss it. It is not cancelable, so Back cannot close it while the POST runs.
        pleaseWaitDialog = new ProgressDialog(context);
        pleaseWaitDialog.setMessage(context.getString(R.string.please_wait));
        pleaseWaitDialog.setCancelable(false);
        pleaseWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pleaseWaitDialog.show();

    }


    private void showDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage("Thank you for registration, your status is being reviewed.");
        alert.setCancelable(false);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(InitialRegistration.this, NewsLandingPage.class));
                InitialRegistration.this.finish();
            }
        });


        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Shows the given text with an OK button that only closes the dialog, leaving the form open
     * for another try.
     */
    private void showErrorDialog(String message) {


        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage(message);
        alert.setCancelable(false);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        AlertDialog dialog = alert.create();
        dialog.show();
    }


    /**
     * Returns an empty string without READ_PHONE_STATE. Below Android Q it asks TelephonyManager
     * for the device id. When that is null, or on Q and later, it falls back to
     * Settings.Secure.ANDROID_ID.
     */
    private String getIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String id = null;
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && telephonyManager!=null) {
              id = telephonyManager.getDeviceId();
        }
        if (id == null) {
            id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return id;
    }

    /**
     * Checks first name, surname, empty mobile, then an all-zero mobile, in that order. The first
     * failure sets its error, focuses the field and returns false, so only one error shows per
     * tap.
     */
    private boolean validate() {
        if (firstName.getText().length() == 0) {
            firstName.setError("First name required!");
            focusOnView(firstName);
            return false;
        } else if (lastName.getText().length() == 0) {
            lastName.setError("Surname required!");
            focusOnView(lastName);
            return false;
        } else if (mobileNo.getText().length() == 0) {
            mobileNo.setError("Mobile number required!");
            focusOnView(mobileNo);
            return false;
        } else if (!validPhoneNumber(mobileNo.getText().toString())) {
            mobileNo.setError("Please enter correct Mobile number required!");
            focusOnView(mobileNo);
            return false;
        } else {
            return true;
        }
    }

    private void initViews() {
        firstName = (EditText) findViewById(R.id.firstName);
        lastName = (EditText) findViewById(R.id.lastName);
        mobileNo = (EditText) findViewById(R.id.mobile_no);

        registerButton = (Button) findViewById(R.id.initial_register_btn);
        progressBarOnSubmit = (ProgressBar) findViewById(R.id.progress_bar);
    }

    // A number made only of zeros is rejected; an empty one passes here
    public boolean validPhoneNumber(String phoneNumber) {
        // validate rejects an empty mobile before calling this, so this branch is not reached from
        // there.
        if (phoneNumber.length() == 0) {
            return true;
        }
        // Returns at the first non-zero character: 0701 gives true at index 1, while 000 runs out
        // and gives false.
        for (int i = 0; i < phoneNumber.length(); i++) {
            if (phoneNumber.charAt(i) != '0') {
                return true;
            }
        }
        return false;
    }
}
