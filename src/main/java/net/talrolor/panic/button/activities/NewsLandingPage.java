/*
 * Shows a status screen whose message comes from preferences at startup or from a local
 * "NEWS_MESSAGE" broadcast while the screen is visible, and lets the user ask the server for the
 * current registration status. onCreate reads the isFromPressButton extra first, because that flag
 * later hides the status button and adds an exit menu. A button press posts the saved mobile
 * number. The JSON reply's success and reg_status fields then decide the outcome: wipe preferences
 * and restart registration, open Registration, open PressButton, or only update the text.
 */
package net.talrolor.panic.button.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import net.talrolor.panic.button.Connectivity;
import net.talrolor.panic.button.R;
import net.talrolor.panic.button.interfaces.NetWorkRequestConfig;
import net.talrolor.panic.button.utility.Constants;
import net.talrolor.panic.button.utility.MyVolley;
import net.talrolor.panic.button.utility.PreferenceKey;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsLandingPage extends AppCompatActivity {
    private static final String TAG = NewsLandingPage.class.getName();
    private Context context;
    private SharedPreferences preferences;
    private ProgressDialog pleaseWaitDialog;
    private Button registrationPageButton;
    private TextView toolbarTitleTxt, regStatusTxt;
    private ProgressBar progressBarOnSubmit;

    /**
     * Defaults to false and is read in onCreate before eventHandling runs. onCreateOptionsMenu is
     * called after onCreate, so both of them see the final value.
     */
    private boolean isFromPressButton = false;

    /**
     * Whatever arrives in the message extra replaces the status text. A text about a profile
     * status change also raises a dialog of type 3, whose OK only closes it because showDialog
     * acts on types 0 and 1 alone.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String m = intent.getStringExtra("message");
                Log.e(TAG, "onReceive: " + m);
                regStatusTxt.setText(m);
                // The null check guards only the contains call; setText has already received m as
                // it is.
                if (m != null && m.contains("Your profile status is changed")) {
                    showDialog(m, 3);
                }

            } catch (Exception e) {
                // Any exception is printed and swallowed, so a malformed broadcast leaves the
                // screen as it was.
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_landing);
        context = NewsLandingPage.this;
        preferences = PreferenceManager.getDefaultSharedPreferences(NewsLandingPage.this);
        initViews();
        // Without extras the flag keeps its false default.
        if (getIntent().getExtras() != null) {
            isFromPressButton = getIntent().getExtras().getBoolean("isFromPressButton");
        }

        // When offline, the type-1 dialog's OK finishes the activity. Setup still continues below,
        // since showing a dialog does not block.
        if (!new Connectivity(this).isAvailable()) {
            showDialog("Please Check your internet connection!", 1);
        }
        setupToolBar();
        eventHandling();
        // Restores the last stored message so the text is not blank before any broadcast arrives.
        // The empty-string default stands for nothing stored.
        if (!preferences.getString(PreferenceKey.NEWS_MESSAGE, "").isEmpty()) {
            regStatusTxt.setText(preferences.getString(PreferenceKey.NEWS_MESSAGE, ""));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here pairs with unregistration in onStop, so broadcasts sent while the
        // screen is stopped are not received.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("NEWS_MESSAGE"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * type picks what OK does. 1 finishes this screen, 0 wipes all preferences and restarts at
     * InitialRegistration, and any other value only dismisses the dialog. The dialog is
     * non-cancelable, so back cannot skip that choice.
     */
    private void showDialog(String message, final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (type == 1) {
                    finish();
                } else if (type == 0) {
                    // Clearing before the launch means InitialRegistration sees none of the old
                    // keys, including the mobile number and registration status.
                    preferences.edit().clear().apply();
                    Intent i = new Intent(NewsLandingPage.this, InitialRegistration.class);
                    // NEW_TASK together with CLEAR_TASK removes this activity and the rest of its
                    // task, so back cannot return here.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void eventHandling() {
        registrationPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRegistrationStatus();
            }
        });

        // When the flag is set the button is hidden, so no status request can be started from this
        // screen.
        if (isFromPressButton) {
            registrationPageButton.setVisibility(View.GONE);
        }
    }

    private void setupToolBar() {
        // ab_title exists only once the custom view is set, so the findViewById below must come
        // after setCustomView.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_activity);
        toolbarTitleTxt = findViewById(R.id.ab_title);
        toolbarTitleTxt.setVisibility(View.VISIBLE);
        toolbarTitleTxt.setText(R.string.news_txt);
        toolbarTitleTxt.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The exit menu is added only in the isFromPressButton case; onOptionsItemSelected
        // finishes the activity for it.
        if (isFromPressButton) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.registration, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.exit) {
            finish();
        }
        // Returns true for every item, marking all selections as handled.
        return true;
    }

    private void showLoadingDialog() {
        // Each call builds a new dialog and stores it in the field that both request callbacks
        // dismiss.
        pleaseWaitDialog = new ProgressDialog(context);
        pleaseWaitDialog.setMessage(context.getString(R.string.please_wait));
        pleaseWaitDialog.setCancelable(false);
        pleaseWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pleaseWaitDialog.show();
    }

    /**
     * Shows the spinner and queues a POST. A reply with success "1" goes to getStatusResponse, and
     * "0" raises a type-0 dialog. Any other value only dismisses the spinner.
     */
    private void getRegistrationStatus() {
        showLoadingDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.REGISTRATION_STATUS_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "getRegistrationStatus EncryptedResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");

                    if (success.equalsIgnoreCase("1")) {

                        JSONObject userInfoJson;
                        // Status fields may be nested under user_info or sit at the top level.
                        // Either object is passed on the same way.
                        if (jsonObject.has("user_info")) {
                            userInfoJson = new JSONObject(response).getJSONObject("user_info");

                        } else {
                            userInfoJson = jsonObject;
                        }
                        getStatusResponse(userInfoJson);

                    } else if (success.equalsIgnoreCase("0")) {
                        // Type 0 means the dialog's OK wipes preferences and sends the user back
                        // to InitialRegistration.
                        showDialog(getString(R.string.user_deleted_msg), 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached even after a parse failure, since both catches above swallow the
                // exception.
                pleaseWaitDialog.dismiss();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    NetworkResponse response = error.networkResponse;

                    // networkResponse is null for timeouts and lost connections, so only a
                    // server-sent error body is parsed for its Message field.
                    if (response != null) {
                        String errorString = new String(response.data);
                        JSONObject object = new JSONObject(errorString);
                        String message = object.getString("Message");
                        Toast.makeText(NewsLandingPage.this, message, Toast.LENGTH_SHORT).show();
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
                // An empty string is sent when no mobile number has been saved.
                params.put("user_mobile_no", preferences.getString(PreferenceKey.MOBILE_NO, ""));
                params.put("security_company_name", "Example Security Company");

                Log.d(TAG, "getUserDetails:Request      " + params.toString());
                return params;
            }
        };

        // Timeout and retry count come from NetWorkRequestConfig, and the backoff uses Volley's
        // default multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                NetWorkRequestConfig.MY_SOCKET_TIMEOUT_MS,
                NetWorkRequestConfig.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyVolley.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * reg_status is saved before any branching, so every recognised outcome records it. Matching
     * ignores case: "Unregistered" shows a dialog, "Pending" opens Registration, and "Activated"
     * stores company and home coordinates before opening PressButton. Any other value only changes
     * the status text.
     */
    private void getStatusResponse(JSONObject jsonObject) {
        String regStatus;
        try {
            regStatus = jsonObject.getString("reg_status");
            preferences.edit().putString(PreferenceKey.REGISTRATION_STATUS, regStatus).apply();

            Log.e(TAG, "getStatusResponse: " + jsonObject.toString());
            if (regStatus.equalsIgnoreCase("Unregistered")) {
                showUnregisteredDialog();
            } else if (regStatus.equalsIgnoreCase("Pending")) {
                // Sets check_load to false before handing over to Registration. This screen is
                // then finished, so back does not return to it.
                preferences.edit().putBoolean("check_load", false).apply();
                startActivity(new Intent(NewsLandingPage.this, Registration.class));
                finish();
            } else if (regStatus.equalsIgnoreCase("Activated")) {

                // Each getString throws when its key is missing. In that case the catch below
                // skips both apply and the navigation, so no part of this batch is saved.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("company_number", jsonObject.getString("reg_status"));
                editor.putString("company_name", jsonObject.getString("security_company_name"));
                editor.putString("lat", jsonObject.getString("home_latitude"));
                editor.putString("log", jsonObject.getString("home_longitude"));
                editor.apply();

                Intent intent = new Intent(NewsLandingPage.this, PressButton.class);
                // Starting PressButton in a cleared task means back from it cannot reach this
                // screen or earlier ones.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
            else {
                regStatusTxt.setText(getText(R.string.registartion_not_active_status));
            }

        } catch (JSONException e) {
            // A missing reg_status ends here with nothing stored and the screen unchanged.
            e.printStackTrace();
        }
    }

    private void initViews() {
        registrationPageButton = findViewById(R.id.complete_registration_page_button);
        progressBarOnSubmit = findViewById(R.id.progress_bar);
        regStatusTxt = findViewById(R.id.reg_current_status_txt);
    }


    /**
     * Purely informational: OK only dismisses the dialog, and the user stays on this screen.
     */
    private void showUnregisteredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.unregistered_title_txt));
        builder.setMessage(getResources().getString(R.string.unregistered_msg_txt));
        builder.setCancelable(false);
        builder.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
