/*
 * Starts location updates from each enabled provider on the first getLocation() call that finds
 * one. Every call also merges each enabled provider's last known fix and holds only the one with
 * the latest timestamp. Updates arrive on the main looper through onLocationChanged, which merges
 * the fix the same way and forwards it to the listener. stopLocationUpdates() unregisters and
 * clears the flag, so the next getLocation() registers again.
 */
package net.talrolor.panic.button;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

/**
 * Keeps location updates coming from the GPS and network providers and hands out the newest fix.
 * getLocation() never returns null: with no fix it returns a Location at 0,0.
 */
public class GPSLocationService implements LocationListener {

    private static final String TAG = GPSLocationService.class.getSimpleName();
    private static final long MIN_TIME_BW_UPDATES = 10 * 1000; // 10 seconds
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private LocationManager locationManager;
    private Location location;
    private boolean requestingUpdates;
    /** The context it was made with when that is a LocationListener (MapActivity); it gets each new fix. */
    private LocationListener listener;

    public GPSLocationService(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (context instanceof LocationListener) {
            listener = (LocationListener) context;
        }
    }

    public Location getLocation() {
        boolean requested = false;
        for (String provider : PROVIDERS) {
            try {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                // The flag is only set after the loop, so this test sees its value from before the
                // loop and one call registers both providers.
                if (!requestingUpdates) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
                    requested = true;
                }
                keepNewest(locationManager.getLastKnownLocation(provider));
            } catch (SecurityException e) {
                Log.e(TAG, "getLocation: no location permission for " + provider, e);
            }
        }
        // If no provider was enabled, or permission failed for every provider, the flag stays
        // false and the next call retries registration.
        if (requested) {
            requestingUpdates = true;
        }
        if (location == null) {
            Location noFix = new Location(LocationManager.GPS_PROVIDER);
            noFix.setLatitude(0);
            noFix.setLongitude(0);
            return noFix;
        }
        return location;
    }

    public void stopLocationUpdates() {
        locationManager.removeUpdates(this);
        requestingUpdates = false;
    }

    private void keepNewest(Location candidate) {
        // Ties go to the candidate, so a fix with the same time from the other provider replaces
        // the held one, and a null candidate never clears it.
        if (candidate != null && (location == null || candidate.getTime() >= location.getTime())) {
            location = candidate;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        keepNewest(location);
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
