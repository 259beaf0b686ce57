package daog.cc.cebutres.Helpers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the delivery report; both result codes are accepted, and it unregisters itself.
 */
public class SmsReceiverDelivered extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Result codes other than these two are ignored.
            switch(getResultCode())
            {
                case Activity.RESULT_OK:
                    break;
                case Activity.RESULT_CANCELED:
                    break;
            }
            context.unregisterReceiver(this);
        }

}
