/*
 * Listens for data items synced from a wearable. For each changed item it reads the "alarm_on"
 * boolean and opens the PressButton activity in a new task. Deleted items are only logged. Both
 * branches build the same intent, with the "FROM_WEAR" extra and WEAR_START_ACTION, and differ
 * only in their log line.
 */
package net.talrolor.panic.button.wear;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.Iterator;

import net.talrolor.panic.button.activities.PressButton;
import net.talrolor.panic.button.utility.Constants;

public class WearService extends WearableListenerService  {
    private static final String TAG = WearService.class.getSimpleName();
    private static final String FIELD_ALARM_ON = "alarm_on";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        // The check skips building the debug string unless DEBUG logging is enabled for this tag.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onDataChanged: " + dataEventBuffer + " for " + getPackageName());
        }
        Iterator<DataEvent> iterator = dataEventBuffer.iterator();
        while (iterator.hasNext()) {
            DataEvent event = iterator.next();
            // A deleted item has no data map to read, so it is only logged.
            if (event.getType() == DataEvent.TYPE_DELETED) {
                Log.i(TAG, event + " deleted");
            } else if (event.getType() == DataEvent.TYPE_CHANGED) {

                DataItem item = event.getDataItem();
                // The cast assumes the map holds a Boolean under "alarm_on"; a missing key gives
                // null, and unboxing it throws NullPointerException.
                boolean alarmOn = (Boolean) DataMap.fromByteArray(item.getData()).get(FIELD_ALARM_ON);
                if (alarmOn) {

                    Intent intents = new Intent(getApplicationContext(), PressButton.class);
                    intents.putExtra("FROM_WEAR", "FROM_WEAR");
                    // A service is not an activity context, so the new-task flag is needed for
                    // startActivity to succeed.
                    intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intents.setAction(Constants.ACTION.WEAR_START_ACTION);

                    startActivity(intents);
                    Log.e(TAG, "Wear Call= ACTIVATE ");


                } else {

                    Intent intents = new Intent(getApplicationContext(), PressButton.class);
                    intents.putExtra("FROM_WEAR", "FROM_WEAR");
                    intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intents.setAction(Constants.ACTION.WEAR_START_ACTION);

                    startActivity(intents);
                    Log.e(TAG, "Wear Call= DE-ACTIVATE ");
                }
            }
        }
    }
}
