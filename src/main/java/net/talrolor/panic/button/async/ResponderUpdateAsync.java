package net.talrolor.panic.button.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import net.talrolor.panic.button.RestApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the responder's position, login and availability to the server as one encrypted "token"
 * field and logs the reply. A cancelled task sends nothing it has not sent yet.
 */
public class ResponderUpdateAsync extends AsyncTask<Void, Void, Void> {

    private static final String TAG = ResponderUpdateAsync.class.getSimpleName();
    private String url;
    private JSONObject jsonObject = new JSONObject();
    private int status = 0;
    private String message;

    /**
     * context, the profile values (contact_no to image) and email are accepted for the callers' sake and
     * not sent. A null flag is left out of the payload.
     */
    public ResponderUpdateAsync(Context context, String url, String security_company, String contact_no,
                                String password, String first_name, String last_name, String image,
                                String device_token, String lat, String lng, String email, String imei,
                                String is_login, String is_available, String is_location_update) {
        this.url = url;
        try {
            jsonObject.putOpt("security_company", security_company == null ? null : security_company.trim());
            jsonObject.putOpt("device_token", device_token);
            jsonObject.putOpt("lat", lat);
            jsonObject.putOpt("lng", lng);
            jsonObject.putOpt("imei", imei);
            jsonObject.putOpt("is_login", is_login);
            jsonObject.putOpt("is_available", is_available);
            jsonObject.putOpt("is_location_update", is_location_update);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (isCancelled()) {
            return null;
        }
        Log.e(TAG, "RESPONDER UPDATE: " + jsonObject.toString());
        try {
            JSONObject data = new RestApi().postToken(url, jsonObject);
            if (data == null || isCancelled()) {
                return null;
            }
            status = data.getInt("Status");
            message = data.getString("Message");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Log.e(TAG, "RESPONDER UPDATE: RESPONSE Status= " + status + " Message= " + message);
    }
}
