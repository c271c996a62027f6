/*
 * Asks the server for a responder figure for a device position and security company, and shows the
 * server's text on the PressButton screen. execute takes four strings in order, sent under the
 * keys imei, lat, lang and security_company_name; they are encrypted into one token and posted to
 * the URL set in onPreExecute. doInBackground maps Status 200 to true with the responderNumber
 * value and 503 or 400 to false with the server's Message. onPostExecute passes message to the
 * activity and then tells the AsynResponse callback that the run finished.
 */
package net.talrolor.panic.button.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import net.talrolor.panic.button.RestApi;
import net.talrolor.panic.button.activities.PressButton;
import net.talrolor.panic.button.utility.AESBase64Wrapper;
import net.talrolor.panic.button.utility.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponderDistanceTask extends AsyncTask<String, Integer, Boolean> {
    private Context context;
    private String url, successCode;
    private JSONObject jsonObject;
    private String TAG = ResponderDistanceTask.class.getSimpleName();
    private HashMap<String, String> pair;
    private int statusCode;
    private String message;
    /**
     * Static, so the responderNumber from the last 200 reply stays readable after the task ends,
     * until the next successful run overwrites it.
     */
    public static String distance;
    AsynResponse asynResponse = null;

    public ResponderDistanceTask(Context context) {
        this.context = context;
    }

    /**
     * asynResponse receives processFinish(true) after every run that reaches onPostExecute,
     * whatever the result.
     */
    public ResponderDistanceTask(Context context, AsynResponse asynResponse) {
        this.asynResponse = asynResponse;
        this.context = context;
    }

    /**
     * Needs at least four params; fewer throw ArrayIndexOutOfBoundsException, which is not caught
     * here.
     */
    protected Boolean doInBackground(String... params) {
        try {
            pair = new HashMap<String, String>();
            JSONObject jobj = new JSONObject();
            jobj.put("imei", params[0]);
            jobj.put("lat", params[1]);
            jobj.put("lang", params[2]);
            jobj.put("security_company_name", params[3]);
            AESBase64Wrapper encodeDecode = new AESBase64Wrapper();
            String request = encodeDecode.encryptAndEncode(jobj.toString());
            pair.put("token", request);
            Log.e("PAIR", "URL:" + url + "--------" + pair.toString());
            RestApi webService = new RestApi();
            String response = webService.getResponseNew(url, pair);
            Log.e("response", "----ResponderDistanceTask----" + response);
            Log.e(TAG, "EncryptedResponse: " + response);
            String decryptedResponse = null;
            try {
                // A failed request or a reply that does not decrypt ends the task with no figure.
                decryptedResponse = encodeDecode.decodeAndDecrypt(response);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            Log.e(TAG, "GETDetails:onResponse: " + decryptedResponse);
            JSONObject jsonObj = new JSONObject(decryptedResponse);
            JSONObject data = jsonObj.getJSONObject("data");
            successCode = data.getString("Status");
            if (successCode.equalsIgnoreCase("200")) {
                // distance and message receive the same responderNumber string.
                distance = data.getString("responderNumber");
                message = data.getString("responderNumber");
                return true;
            } else if (successCode.equalsIgnoreCase("503")) {
                message = data.getString("Message");
                return false;
            } else if (successCode.equalsIgnoreCase("400")) {
                message = data.getString("Message");
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after a JSONException or a Status other than 200, 503 or 400; the result is then
        // true and message may still be null.
        return true;
    }


    @Override
    protected void onPreExecute() {
        Log.e(TAG, "onPreExecute: ");
        // Set on the main thread before doInBackground, which reads it.
        url = Constants.RESPONDER_DISTANCE_URL;
        super.onPreExecute();

    }

    protected void onPostExecute(Boolean result) {

        // Both branches pass message to the activity, so the shown text does not depend on result;
        // the cast requires a PressButton context.
        if (result == false) {
            ((PressButton) context).updateResponderDistance(message);
        } else {
            ((PressButton) context).updateResponderDistance(message);
        }

        asynResponse.processFinish(true);
        super.onPostExecute(result);
    }

    /**
     * Callback that tells the caller the request has finished.
     */
    public interface AsynResponse {
        public void processFinish(Boolean output);
    }
}
