package daog.cc.cebutres.Helpers;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SmsManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Sends a text message from an Activity and reports the outcome through SmsReceiverSent and
 * SmsReceiverDelivered.
 */
public class SmsHelper {
    /**
     * The Activity's permission result callback must compare against this request code.
     */
    public static int SMS_REQUEST_CODE = 1328;
    String SENT = "SMS_SENT";
    /**
     * Without SEND_SMS this only asks for the permission and does not send; the caller has to
     * retry after it is granted.
     */
    public static void sendSMS(Activity activity, String sms_text, String receipient) {

        if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.SEND_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.SEND_SMS},
                    SMS_REQUEST_CODE);
        }
        else {
            try {
                SharedPreferences shared_pref = activity.getSharedPreferences("Prefs", Context.MODE_PRIVATE);

                // Both PendingIntents use request code 0, but their different actions keep them
                // separate. They are kept to this app and immutable: the receivers read only the
                // result code.
                int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
                PendingIntent sentPI = PendingIntent.getBroadcast(activity, 0, new Intent("SMS_SENT").setPackage(activity.getPackageName()), flags);
                PendingIntent deliveredPI = PendingIntent.getBroadcast(activity, 0, new Intent("SMS_DELIVERED").setPackage(activity.getPackageName()), flags);

                // receivers for the sent and delivered reports
                activity.registerReceiver(new SmsReceiverSent(), new IntentFilter("SMS_SENT"));
                // Two new receivers are registered on each send; each unregisters itself on its
                // report.
                activity.registerReceiver(new SmsReceiverDelivered(), new IntentFilter("SMS_DELIVERED"));
                //sending SMS
                SmsManager smsManager = SmsManager.getDefault();
                // A null service center address makes the default SMS center be used.
                smsManager.sendTextMessage(receipient, null, sms_text, sentPI, deliveredPI);

            } catch (Exception e) {
                Toast.makeText(activity, "Bet(s) sending failed!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
