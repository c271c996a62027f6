/*
 * Reports a responder's availability for a security company and device IMEI to the server, and
 * after a confirmed sign-out sends the user back to the PressButton screen. The request is a JSON
 * object encrypted into one token form field and posted through MultipartUtility; the reply is
 * decrypted and its Status and Message are read from a data object. isAvailable drives the UI: "0"
 * shows the progress bar while the task runs, and a 200 Status with "0" clears the responder login
 * flag, starts PressButton and finishes the current activity. Other values send the update with no
 * visible change.
 */
package net.talrolor.panic.button.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.util.HashMap;

import net.talrolor.panic.button.activities.PressButton;
import net.talrolor.panic.button.activities.SplashScreen;
import net.talrolor.panic.button.image.MultipartUtility;
import net.talrolor.panic.button.utility.AESBase64Wrapper;
import net.talrolor.panic.button.utility.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponderAutoLoginLogoutAsync extends AsyncTask<Void, Void, Void> {

    private static final String TAG = ResponderAutoLoginLogoutAsync.class.getSimpleName();
    String security_company;
    String contact_no;
    String password;
    String url;
    HashMap<String, String> requestParams = new HashMap<>();
    private JSONObject jsonObject;
    /**
     * response is still null if posting throws.
     */
    private String response, imei, isAvailable, message;
    /**
     * Stays 0 unless a reply is parsed, and onPostExecute acts only on a nonzero value.
     */
    private int status = 0;
    private ProgressDialog progressDialog;
    private Context context;
    private ProgressBar progressBar;

    /**
     * progressBar is touched only when isAvailable is "0", so it may be null for other values, but
     * a "0" call needs a real bar.
     */
    public ResponderAutoLoginLogoutAsync(Context context, String security_company, String imei, String isAvailable, ProgressBar progressBar) {
        this.context = context;
        this.security_company = security_company;
        this.imei = imei;
        this.isAvailable = isAvailable;
        this.progressBar = progressBar;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isAvailable.equalsIgnoreCase("0")) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Skips the network call if the task was cancelled before it started.
        if (isCancelled()) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        url = Constants.RESPONDER_AUTO_LOGIN_LOGOUT_URL;
        try {
            MultipartUtility multipartUtility = new MultipartUtility(url, "UTF-8");
            try {
                // Null fields are left out of the request, while is_available is always sent.
                if (security_company != null)
                    jsonObject.put("security_company", security_company.trim());
                if (imei != null)
                    jsonObject.put("imei", imei);
                jsonObject.put("is_available", isAvailable);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e(TAG, "**************************");
            Log.e(TAG, "RESPONDER AUTO LOGIN_LOGOUT:: isAvailable= " + isAvailable + " IMEI= " + imei + " security_company =" + security_company);
            Log.e(TAG, "**************************");
            AESBase64Wrapper encodeDecode = new AESBase64Wrapper();
            multipartUtility.addFormField("token", encodeDecode.encryptAndEncode(jsonObject.toString()));
            response = multipartUtility.finish();
            Log.e(TAG, "RESPONDER AUTO LOGIN_LOGOUT: RESPONSE" + response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Decryption is attempted even when the post failed; any exception is logged and leaves
        // response as it was.
        try {
            AESBase64Wrapper encodeDecode = new AESBase64Wrapper();
            response = encodeDecode.decodeAndDecrypt(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (response != null) {
            try {
                // Status is read before Message, so a reply without Message still sets status.
                JSONObject jsonObj = new JSONObject(response);
                JSONObject data = jsonObj.getJSONObject("data");
                status = data.getInt("Status");
                message = data.getString("Message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // A status of 0 means no reply was parsed, and nothing but the progress bar is handled.
        if (status != 0) {
            if (status == 200 && isAvailable.equals("0")) {
                // commit writes synchronously, so the flag is stored before the next screen
                // starts.
                SplashScreen.preferences.edit().putBoolean("isResponderLoggedIn", false).commit();
                // context must be an Activity, because it is cast and finished right after the new
                // screen starts.
                Intent mainIntent = new Intent(context, PressButton.class);
                mainIntent.putExtra("FROM_RESPONDER", true);
                context.startActivity(mainIntent);
                ((Activity) context).finish();
            }
        }
        // Hidden after every "0" call, whether or not the server confirmed.
        if (isAvailable.equalsIgnoreCase("0")) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a message in a dialog that only its OK button closes; it uses the context passed in,
     * not the task's own field.
     */
    public void showDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNeutralButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
