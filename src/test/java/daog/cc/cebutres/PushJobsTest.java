package daog.cc.cebutres;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import daog.cc.cebutres.Activities.DashboardActivity;
import daog.cc.cebutres.Activities.LoginActivity;
import daog.cc.cebutres.Activities.NotificationsActivity;
import daog.cc.cebutres.Helpers.MyFirebaseMessagingService;
import daog.cc.cebutres.Helpers.MyWorker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notification jobs of issue 3, on the real firebase-messaging (22.0.0) and WorkManager:
 * the topic switches of NotificationsActivity and LoginActivity's subscriptions (8), and what
 * MyFirebaseMessagingService does with a push and a new token (10).
 *
 * How a topic call is seen offline: FirebaseMessaging.subscribeToTopic / unsubscribeFromTopic put
 * an operation ("S!topic" / "U!topic") in the library's own pending-operation queue, which it
 * keeps in the shared preferences "com.google.android.gms.appid" under "topic_operation_queue"
 * until its sync task sends them to the FCM servers through Google Play services. Robolectric has
 * no Google Play services, so the sync task stops at once (Metadata.isGmscorePresent() is false,
 * logged as "Google Play services missing"), nothing goes out, and the operations stay queued in
 * the order the app made them. The tests read that queue. The library keeps its queue store in a
 * static field across Robolectric's fresh applications, so each test forgets it first and starts
 * Firebase again, so that the store is this test's.
 */
public class PushJobsTest extends AccountSteps {

    @Before
    public void freshTopicQueue() throws Exception {
        Field store = Class.forName("com.google.firebase.messaging.TopicsStore").getDeclaredField("topicsStoreWeakReference");
        store.setAccessible(true);
        store.set(null, null);
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(context);
    }

    /** The topic operations firebase-messaging has queued for the FCM servers, oldest first. */
    private List<String> topicOperations() {
        String queue = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "");
        return queue.isEmpty() ? new ArrayList<>() : Arrays.asList(queue.split(","));
    }

    private void waitForTopicOperations(List<String> expected) {
        waitFor("the topic operations " + expected + " (have " + topicOperations() + ")", () -> topicOperations().equals(expected));
    }

    private SharedPreferences defaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private Switch topicSwitch(RecyclerView list, int position, String name) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, row);
        assertEquals(name, ((TextView) row.itemView.findViewById(R.id.text_notification_name)).getText().toString());
        return row.itemView.findViewById(R.id.switch_notification);
    }

    // 8. Notifications: the switches in NotificationsActivity subscribe and unsubscribe the topics
    // from notifications_channels through firebase-messaging, and LoginActivity subscribes the
    // switched-on ones.
    @Test
    public void job8_topicSwitchesUnsubscribeAndSubscribeAndLoginSubscribesTheOnes() {
        // At the first start every topic is on: LoginActivity subscribes "announcement" and all three.
        startLogin();
        waitForTopicOperations(Arrays.asList("S!announcement", "S!results", "S!draws", "S!promos"));

        NotificationsActivity notifications = start(NotificationsActivity.class);
        RecyclerView list = view(notifications, R.id.recycler_notifications);
        waitFor("the rows", () -> list.getChildCount() == 3);
        Switch results = topicSwitch(list, 0, "Draw results");
        Switch draws = topicSwitch(list, 1, "Draw schedules");
        Switch promos = topicSwitch(list, 2, "Promos");
        assertTrue(results.isChecked() && draws.isChecked() && promos.isChecked());

        draws.performClick();
        promos.performClick();
        assertFalse(draws.isChecked());
        assertFalse(defaultPrefs().getBoolean("draws", true));
        assertFalse(defaultPrefs().getBoolean("promos", true));
        waitForTopicOperations(Arrays.asList("S!announcement", "S!results", "S!draws", "S!promos", "U!draws", "U!promos"));

        promos.performClick();
        assertTrue(promos.isChecked());
        assertFalse(defaultPrefs().contains("promos"));
        waitForTopicOperations(Arrays.asList("S!announcement", "S!results", "S!draws", "S!promos", "U!draws", "U!promos", "S!promos"));

        // Rows bound again, as after a scroll, keep the choices made and change no topic.
        list.getAdapter().notifyDataSetChanged();
        waitFor("the rows bound again", () -> !list.isLayoutRequested());
        assertFalse(topicSwitch(list, 1, "Draw schedules").isChecked());
        assertFalse(defaultPrefs().getBoolean("draws", true));

        // The screen shows the stored choices when opened again.
        NotificationsActivity again = start(NotificationsActivity.class);
        RecyclerView list2 = view(again, R.id.recycler_notifications);
        waitFor("the rows", () -> list2.getChildCount() == 3);
        assertTrue(topicSwitch(list2, 0, "Draw results").isChecked());
        assertFalse(topicSwitch(list2, 1, "Draw schedules").isChecked());
        assertTrue(topicSwitch(list2, 2, "Promos").isChecked());

        // The next start subscribes only the topics switched on.
        int queued = topicOperations().size();
        startLogin();
        waitFor("the next start's subscriptions", () -> topicOperations().size() >= queued + 3);
        assertEquals(Arrays.asList("S!announcement", "S!results", "S!promos"), topicOperations().subList(queued, topicOperations().size()));
    }

    private static RemoteMessage push(Bundle payload) {
        payload.putString("from", "/topics/results");
        return new RemoteMessage(payload);
    }

    // 10. Push: MyFirebaseMessagingService posts a notification on the channel that LoginActivity
    // creates, a data payload enqueues MyWorker, and a new token is stored and sent at the next
    // login (saveuserregistrationid).
    @Test
    public void job10_pushPostsOnLoginsChannelDataEnqueuesMyWorkerAndANewTokenIsSentAtLogin() throws Exception {
        startLogin();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        String channel = context.getString(R.string.default_notification_channel_id);
        assertNotNull("LoginActivity creates the channel", manager.getNotificationChannel(channel));

        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // A notification payload: posted as notification 1 on that channel.
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Draw results");
        message.putString("gcm.n.body", "The 2 PM results are out.");
        service.onMessageReceived(push(message));
        Notification posted = notifications.getNotification(1);
        assertNotNull(posted);
        assertEquals(channel, posted.getChannelId());
        assertEquals("Draw results", shadowOf(posted).getContentTitle().toString());
        assertEquals("The 2 PM results are out.", shadowOf(posted).getContentText().toString());
        List<WorkInfo> none = WorkManager.getInstance(context).getWorkInfosByTag(MyWorker.class.getName()).get();
        assertTrue("no work without a data payload", none.isEmpty());

        // A data payload: MyWorker is enqueued, and the notification (same id) gets the default title.
        Bundle data = new Bundle();
        data.putString("draw", "2PM");
        service.onMessageReceived(push(data));
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosByTag(MyWorker.class.getName()).get();
        assertEquals(1, work.size());
        assertEquals(1, notifications.size());
        assertEquals("CebuTres", shadowOf(notifications.getNotification(1)).getContentTitle().toString());

        // A new token: stored, then sent at the next login and kept by the server as the user's.
        service.onNewToken("fcm-token-42");
        assertEquals("fcm-token-42", prefs().getString("FCMRegistrationID", null));
        assertNull(backend.state.userByPhone("09171234567").fcm_id);
        LoginActivity login = startLogin();
        type(login, R.id.edit_phone_number, "09171234567");
        type(login, R.id.edit_password, "secret123");
        press(login, R.id.btn_login);
        opened(login, DashboardActivity.class);
        assertEquals("fcm-token-42", backend.state.userByPhone("09171234567").fcm_id);
    }
}
