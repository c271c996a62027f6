/*
 * Runs a geocoding request off the UI thread. doInBackground builds the url from the encoded
 * address and the api key resource, then fetches it through PlaceAPI.get. It returns the first
 * result's coordinates, or null on any failure. onPostExecute runs on the UI thread and ignores
 * null. Otherwise it replaces every map marker with one at the point, zooms there and passes the
 * coordinates to the activity's callback.
 */
package net.talrolor.panic.button.GooglePlaceAPI;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.talrolor.panic.button.R;
import net.talrolor.panic.button.utility.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Geocodes an address with the Geocoding web API. The first result is marked on the map and
 * handed to the activity, which must implement OnGeocodeComplete.
 */
public class DownloadLatLongAsync extends AsyncTask<String, Void, LatLng> {

    private static final String TAG = DownloadLatLongAsync.class.getSimpleName();
    private Activity activity;
    private GoogleMap map;
    private OnGeocodeComplete onGeocodeComplete;

    public DownloadLatLongAsync(Activity activity, GoogleMap map) {
        this.activity = activity;
        this.map = map;
        // The cast throws ClassCastException here, at construction, if the activity does not
        // implement OnGeocodeComplete.
        this.onGeocodeComplete = (OnGeocodeComplete) activity;
    }

    @Override
    protected LatLng doInBackground(String... params) {
        try {
            // Only params[0] is used, and encoding makes it safe in a query, e.g. "Main St, Town"
            // becomes Main+St%2C+Town.
            String url = Constants.MAPS_BASE_URL + "/maps/api/geocode/json?address="
                    + URLEncoder.encode(params[0], "UTF-8") + "&key=" + activity.getString(R.string.mapApiKey);
            String response = PlaceAPI.get(url);
            if (response == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(response);
            // Any status but OK, e.g. ZERO_RESULTS, is logged and gives null, so an empty results
            // array is never indexed below.
            if (!jsonObject.getString("status").equals("OK")) {
                Log.e(TAG, "doInBackground: " + params[0] + ": " + jsonObject.getString("status"));
                return null;
            }
            JSONObject location = jsonObject.getJSONArray("results").getJSONObject(0)
                    .getJSONObject("geometry").getJSONObject("location");
            return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(LatLng latLng) {
        if (latLng == null) {
            return;
        }
        if (map != null) {
            // The map is optional: without one, only the callback runs.
            map.clear();
            map.addMarker(new MarkerOptions().position(latLng));
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        }
        onGeocodeComplete.onGeocodeComplete(latLng.latitude, latLng.longitude);
    }

    public interface OnGeocodeComplete {
        void onGeocodeComplete(Double latitude, Double longitude);
    }
}
