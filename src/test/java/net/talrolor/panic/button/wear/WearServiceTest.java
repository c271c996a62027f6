/*
 * Drives the watch-to-phone alarm path: it registers this device, sets a position, builds
 * WearService and feeds it a data change with alarm_on true, then false. Each change must start
 * PressButton marked FROM_WEAR; the test opens that screen with the intent, waits for the panic
 * button to be enabled, and checks its label and that the server holds one activation, then one
 * deactivation, for this device.
 */
package net.talrolor.panic.button.wear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;

import net.talrolor.panic.button.AppTestBase;
import net.talrolor.panic.button.R;
import net.talrolor.panic.button.RestApi;
import net.talrolor.panic.button.activities.PressButton;
import net.talrolor.panic.button.utility.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Watch to alarm. */
public class WearServiceTest extends AppTestBase {

    // The watch writes alarm_on into its data item; the data layer hands the phone the change.
    private Intent watchSends(WearService service, boolean alarmOn) {
        DataMap map = new DataMap();
        map.putBoolean("alarm_on", alarmOn);
        DataEvent event = new DataEvent(DataEvent.TYPE_CHANGED, new DataItem(map.toByteArray()));
        service.onDataChanged(new DataEventBuffer(List.of(event)));
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
        // one this change started.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PressButton.class.getName(), next.getComponent().getClassName());
        assertEquals("FROM_WEAR", next.getStringExtra("FROM_WEAR"));
        return next;
    }

    private int recorded(List<Map<String, String>> list) {
        int count = 0;
        // Only entries whose imei is this device count, so entries from other devices on the same
        // server are left out.
        for (Map<String, String> entry : list) {
            if (deviceId.equals(entry.get("imei")))
                count++;
        }
        return count;
    }

    @Test
    public void watchToAlarm() throws Exception {
        // Only the first registration step is sent, with the mobile number built as 'w' plus the
        // device id.
        new RestApi().getResponseNew(Constants.REGISTRATION_FIRST_URL,
                new HashMap<>(Map.of("user_mobile_no", "w" + deviceId, "user_imei", deviceId)));
        setPosition(51.5072, -0.1276);
        WearService service = Robolectric.buildService(WearService.class).create().get();

        ActivityController<PressButton> screen = Robolectric.buildActivity(PressButton.class, watchSends(service, true)).setup();
        TextView button = screen.get().findViewById(R.id.panic_button);
        idleUntil(() -> button.isEnabled());
        assertEquals("STOP ALARM", button.getText().toString());
        assertEquals(1, recorded(server.getActivations()));

        // PressButton is singleTop: the second intent reaches the open screen.
        screen.newIntent(watchSends(service, false));
        idleUntil(() -> button.isEnabled());
        assertEquals("PANIC", button.getText().toString());
        assertEquals(1, recorded(server.getDeactivations()));
    }
}
