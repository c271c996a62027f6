// Stand-in for Google Play services' com.google.android.gms.wearable.WearableListenerService: the host (a test acting as the
// watch's data layer) calls onDataChanged on the started service.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    public abstract void onDataChanged(DataEventBuffer dataEvents);

    /** Nothing binds here: the events come through onDataChanged. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
