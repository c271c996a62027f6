/*
 * Turns the result code of an SMS sent report into a short toast. The receiver reads the code the
 * sending broadcast was given and never looks at the intent's contents.
 */
package net.talrolor.panic.button;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

public class SmsSentReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The result code is set by the SMS sent report. Other codes show nothing.
        switch (getResultCode())
        {
            // The plain success code is the only case shown as sent. Each other listed code names
            // its failure in the toast.
            case Activity.RESULT_OK:
                Toast.makeText(context, "SMS sent", Toast.LENGTH_SHORT).show();
                break;
            // The toasts use the receiver's context, so no activity has to be on screen.
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                Toast.makeText(context, "SMS not sent: generic failure", Toast.LENGTH_SHORT).show();
                break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                Toast.makeText(context, "SMS not sent: no service", Toast.LENGTH_SHORT).show();
                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                Toast.makeText(context, "SMS not sent: null PDU", Toast.LENGTH_SHORT).show();
                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                Toast.makeText(context, "SMS not sent: radio off", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
