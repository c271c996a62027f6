package net.talrolor.panic.button;

import android.content.Context;

/**
 * The same network check as Connectivity, under the name ReportActivity uses.
 */
public class ConnectionDetector extends Connectivity {

    public ConnectionDetector(Context context) {
        super(context);
    }

    public boolean isConnectingToInternet() {
        return isAvailable();
    }
}
