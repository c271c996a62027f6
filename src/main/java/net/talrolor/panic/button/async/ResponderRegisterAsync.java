/*
 * The constructor packs the registration values into jsonObject. onPreExecute shows the progress
 * bar. doInBackground posts the payload through RestApi.postToken and copies the reply's Status
 * and Message into fields. onPostExecute, back on the main thread, reads those fields to close the
 * screen, show a dialog or show a retry toast. status and message are the only state shared across
 * threads: they are written in the background and read after it ends. As with any AsyncTask, each
 * instance can be executed only once.
 */
package net.talrolor.panic.button.async;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import net.talrolor.panic.button.RestApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the responder's registration to the server as one encrypted "token" field. On Status 200
 * the server's message is shown and the registration screen closes; otherwise the message is
 * shown in a dialog and the screen stays.
 */
public class ResponderRegisterAsync extends AsyncTask<Void, Void, Void> {

    private static final String TAG = ResponderRegisterAsync.class.getSimpleName();
    private Context context;
    private String url;
    private ProgressBar progressBar;
    private JSONObject jsonObject = new JSONObject();
    /**
     * Stays 0 when no reply arrives or Status can't be read, which sends onPostExecute to a
     * failure branch.
     */
    private int status = 0;
    /**
     * Stays null without a reply, which selects the generic retry toast instead of the dialog.
     */
    private String message;

    /**
     * context must be the registration Activity, which is finished on success.
     */
    public ResponderRegisterAsync(Context context, String url, String security_company, String contact_no,
                                  String password, String first_name, String last_name, String image,
                                  String device_token, String lat, String lng, String email,
                                  ProgressBar progressBar, String imei, String id_number,
                                  String security_employer, String cpf_member, String psira_certified,
                                  String psira_number, String carry_firearm, String transport,
                                  String relevant_info, String nick_name) {
        this.context = context;
        this.url = url;
        this.progressBar = progressBar;
        try {
            // A null value is left out of the payload.
            jsonObject.putOpt("security_company", security_company == null ? null : security_company.trim());
            jsonObject.putOpt("contact_no", contact_no);
            jsonObject.putOpt("password", password);
            jsonObject.putOpt("first_name", first_name);
            jsonObject.putOpt("last_name", last_name);
            jsonObject.putOpt("image", image);
            jsonObject.putOpt("device_token", device_token);
            jsonObject.putOpt("lat", lat);
            jsonObject.putOpt("lng", lng);
            jsonObject.putOpt("email", email);
            jsonObject.putOpt("imei", imei);
            jsonObject.putOpt("id_number", id_number);
            jsonObject.putOpt("security_employer", security_employer);
            jsonObject.putOpt("cpf_member", cpf_member);
            jsonObject.putOpt("psira_certified", psira_certified);
            jsonObject.putOpt("psira_number", psira_number);
            jsonObject.putOpt("carry_firearm", carry_firearm);
            jsonObject.putOpt("transport", transport);
            jsonObject.putOpt("relevant_info", relevant_info);
            jsonObject.putOpt("nick_name", nick_name);
        } catch (JSONException e) {
            // If a put fails, the keys already added are still sent.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Hidden again in onPostExecute whichever branch it takes.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Log.e(TAG, "RESPONDER REGISTRATION: " + jsonObject.toString());
        try {
            JSONObject data = new RestApi().postToken(url, jsonObject);
            Log.e(TAG, "RESPONDER REGISTRATION: RESPONSE " + data);
            if (data == null) {
                // A null reply leaves status 0 and message null.
                return null;
            }
            // Status is read first, so a reply holding Status but no Message keeps the status
            // while message stays null.
            status = data.getInt("Status");
            message = data.getString("Message");
        } catch (Exception e) {
            // Every failure is printed and swallowed, so onPostExecute still runs with whatever
            // fields were already set.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        progressBar.setVisibility(View.GONE);
        // Only exactly 200 is success; for example Status 409 with a message shows the dialog and
        // keeps the screen open.
        if (status == 200) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            ((Activity) context).finish();
        } else if (message != null) {
            showDialog(context, message);
        } else {
            Toast.makeText(context, "Please try again", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows message in a non-cancelable dialog that has a single OK button.
     */
    private void showDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // Without cancel, only OK closes the dialog, after which the registration screen remains
        // for another try.
        builder.setCancelable(false);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
