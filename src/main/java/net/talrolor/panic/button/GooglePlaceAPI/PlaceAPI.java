package net.talrolor.panic.button.GooglePlaceAPI;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.talrolor.panic.button.R;
import net.talrolor.panic.button.RestApi;
import net.talrolor.panic.button.interfaces.NetWorkRequestConfig;
import net.talrolor.panic.button.utility.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Place suggestions from the Places Autocomplete web API. Blocking: call it off the UI thread.
 */
public class PlaceAPI {

    private static final String TAG = PlaceAPI.class.getSimpleName();

    /**
     * Returns the descriptions of the places matching input, or an empty list when the lookup
     * fails. Never null.
     */
    public ArrayList<String> autocomplete(Context context, String input) {
        ArrayList<String> resultList = new ArrayList<>();
        try {
            String url = Constants.MAPS_BASE_URL + "/maps/api/place/autocomplete/json?input="
                    + URLEncoder.encode(input, "UTF-8") + "&key=" + context.getString(R.string.mapApiKey);
            String response = get(url);
            if (response == null) {
                return resultList;
            }
            JSONArray predictions = new JSONObject(response).getJSONArray("predictions");
            for (int i = 0; i < predictions.length(); i++) {
                resultList.add(predictions.getJSONObject(i).getString("description"));
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "autocomplete: " + input, e);
        }
        return resultList;
    }

    /**
     * GETs url and returns the reply body, or null when the request fails.
     */
    static String get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(NetWorkRequestConfig.MY_SOCKET_TIMEOUT_MS);
            conn.setReadTimeout(NetWorkRequestConfig.MY_SOCKET_TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return RestApi.readBody(conn, "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "get: " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
