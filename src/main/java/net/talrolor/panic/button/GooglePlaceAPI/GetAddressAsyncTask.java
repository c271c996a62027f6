package net.talrolor.panic.button.GooglePlaceAPI;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.AutoCompleteTextView;

import net.talrolor.panic.button.utility.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reverse-geocodes with the Geocoding web API and writes the first address found into the text
 * view. The url may be a full url or a path under the maps server.
 */
public class GetAddressAsyncTask extends AsyncTask<String, Void, String> {

    private static final String TAG = GetAddressAsyncTask.class.getSimpleName();
    private AutoCompleteTextView autoCompleteTextView;

    public GetAddressAsyncTask(Activity activity, AutoCompleteTextView autoCompleteTextView) {
        this.autoCompleteTextView = autoCompleteTextView;
    }

    @Override
    protected String doInBackground(String... params) {
        String url = params[0].startsWith("http") ? params[0] : Constants.MAPS_BASE_URL + params[0];
        String response = PlaceAPI.get(url);
        if (response == null) {
            return null;
        }
        try {
            JSONArray results = new JSONObject(response).getJSONArray("results");
            if (results.length() > 0) {
                return results.getJSONObject(0).getString("formatted_address");
            }
        } catch (JSONException e) {
            Log.e(TAG, "doInBackground: " + response, e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String address) {
        if (address != null) {
            // false: writing the address should not start a places lookup of its own.
            autoCompleteTextView.setText(address, false);
        }
    }
}
