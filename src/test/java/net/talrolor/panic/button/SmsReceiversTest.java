/*
 * Checks the toast each SMS report receiver shows for a result code. It fires a broadcast
 * PendingIntent at the receiver with that code and reads the newest toast. The sent receiver has a
 * distinct text for OK and for each failure code tried. The delivered receiver covers OK and
 * cancelled and stays silent for another code.
 */
package net.talrolor.panic.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** SMS reports, a toast per result code. */
public class SmsReceiversTest extends AppTestBase {

    // The SMS service fires the report PendingIntent Registration hands it, with the result code.
    private String toastFor(Class<?> receiver, int resultCode) throws Exception {
        // Reset so that a null result means this broadcast showed no toast, rather than reading
        // one left from a previous call.
        ShadowToast.reset();
        // send(context, code, intent) delivers the broadcast with code as its result code, the
        // value a receiver reads through getResultCode.
        PendingIntent.getBroadcast(app, 0, new Intent(app, receiver), 0).send(app, resultCode, null);
        // The broadcast is handled on the main looper, so the toast exists only after idling.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void smsReports() throws Exception {
        assertEquals("SMS sent", toastFor(SmsSentReceiver.class, Activity.RESULT_OK));
        assertEquals("SMS not sent: generic failure", toastFor(SmsSentReceiver.class, SmsManager.RESULT_ERROR_GENERIC_FAILURE));
        assertEquals("SMS not sent: no service", toastFor(SmsSentReceiver.class, SmsManager.RESULT_ERROR_NO_SERVICE));
        assertEquals("SMS not sent: null PDU", toastFor(SmsSentReceiver.class, SmsManager.RESULT_ERROR_NULL_PDU));
        assertEquals("SMS not sent: radio off", toastFor(SmsSentReceiver.class, SmsManager.RESULT_ERROR_RADIO_OFF));
        assertEquals("SMS delivered", toastFor(SmsDeliveredReceiver.class, Activity.RESULT_OK));
        assertEquals("SMS not delivered", toastFor(SmsDeliveredReceiver.class, Activity.RESULT_CANCELED));
        assertNull(toastFor(SmsDeliveredReceiver.class, SmsManager.RESULT_ERROR_NO_SERVICE));
    }
}
