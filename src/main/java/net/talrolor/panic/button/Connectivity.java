/*
 * Asks the system connectivity service afresh on each isAvailable() call, using the context given
 * at construction, so no answer is cached between calls.
 */
package net.talrolor.panic.button;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device currently has a connected network.
 */
public class Connectivity {
    private Context context;

    public Connectivity(Context context) {
        this.context = context;
    }

    public boolean isAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service reports offline instead of failing on the next call.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
