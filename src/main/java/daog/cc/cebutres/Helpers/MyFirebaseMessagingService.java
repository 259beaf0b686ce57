/*
 * Handles Firebase Cloud Messaging callbacks. Each incoming message is logged, and a message with
 * a data payload also queues a background MyWorker job. A notification is then posted with the
 * message's title and body, or with fallback text when the message has no notification payload. On
 * a token refresh, the token is saved under FCM_REGISTRATION_ID in the private "Prefs" preferences
 * and then passed to sendRegistrationToServer. The service keeps no state of its own: it shares
 * data with the rest of the app only through that preferences file and the WorkManager queue.
 */
package daog.cc.cebutres.Helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import daog.cc.cebutres.Activities.DashboardActivity;
import daog.cc.cebutres.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Preferences key under which onNewToken stores the latest registration token; anything
     * reading the "Prefs" file must use this same key.
     */
    public static final String FCM_REGISTRATION_ID = "FCMRegistrationID";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Message data payload: " + remoteMessage.getData());
            // Only messages with at least one data entry queue work; the notification below is
            // posted whether or not this branch runs.
            scheduleJob();
        }


        // Defaults used when the message carries no notification payload: an empty body and the
        // app title.
        String messageBody = "";
        String messageTitle = "CebuTres";
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            messageBody = remoteMessage.getNotification().getBody();
            messageTitle = remoteMessage.getNotification().getTitle();
            Log.e(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        // Posted on the "cebutres_notification_channel" channel; on Android 8.0 and later a
        // channel with that id must already exist for the notification to be shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "cebutres_notification_channel")
                .setSmallIcon(R.drawable.ic_notification_tres)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        // The fixed id 1 means each new message replaces the previous notification instead of
        // adding another.
        notificationManager.notify(1, builder.build());
    }

    /**
     * Called when the FCM registration token is refreshed; stores it in the shared preferences.
     */
    @Override
    public void onNewToken(String token) {
        Log.e(TAG, "Refreshed token received");

        // "Prefs" is the same file SmsHelper opens.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(FCM_REGISTRATION_ID, token);
        // commit() writes synchronously, so the token is stored before sendRegistrationToServer
        // runs.
        editor.commit();

        sendRegistrationToServer(token);
    }

    /**
     * Schedule async work using WorkManager.
     */
    private void scheduleJob() {
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(MyWorker.class)
                .build();
        // A one-time request with no constraints or input data; WorkManager runs MyWorker.doWork
        // once for it.
        WorkManager.getInstance().beginWith(work).enqueue();
    }

    private void handleNow() {
        Log.e(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
        Log.e("REGID", "Registration token updated");
    }



    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        // Tapping the notification opens DashboardActivity; CLEAR_TOP brings an existing instance
        // forward by finishing the activities above it.
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_MUTABLE);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(getString(R.string.fcm_message))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists leaves that channel as it is, so
            // repeating this on every notification does no harm.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Id 0 is separate from the id 1 used in onMessageReceived, so the two notifications do
        // not replace each other.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
