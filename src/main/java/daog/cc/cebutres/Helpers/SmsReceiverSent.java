/*
 * Reports the outcome of a text sent by SmsHelper.sendSMS. Success shows a short toast, and any
 * other result code shows a warning dialog that must be dismissed. In both cases the receiver
 * unregisters itself, so each registered instance handles exactly one report.
 */
package daog.cc.cebutres.Helpers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

public class SmsReceiverSent extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result code is the status the system sets when it fires the sent PendingIntent.
            switch (getResultCode())
            {
                case Activity.RESULT_OK:
                    Toast.makeText(context, "SMS SENT!", Toast.LENGTH_SHORT).show();
                    context.unregisterReceiver(this);
                    break;
                default:
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                case SmsManager.RESULT_ERROR_NULL_PDU:
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    new AlertDialog.Builder(context)
                            .setTitle("Warning")
                            .setMessage("Bet(s) sending failed!")
                            .setPositiveButton("OK", null)
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                    context.unregisterReceiver(this);
                    break;
            }

            // Logged for every result code; codes not listed count as failures.
            Log.e("SMS RECEIVER", getResultCode() + " " + getResultData());
        }
}
