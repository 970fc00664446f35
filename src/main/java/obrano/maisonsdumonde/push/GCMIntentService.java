/*
 * Receives GCM callbacks and turns them into server calls or notifications. A new registration id
 * is passed to ServerUtilities.register. Unregistration reaches the server only when a
 * registration id is still stored locally. Each incoming message becomes a status-bar
 * notification; tapping it opens HomeView with the message text in its extras.
 */
package obrano.maisonsdumonde.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;

import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.start.HomeView;

/**
 * {@link IntentService} responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {
    /**
     * Overwritten by every onMessage call, so it only ever holds the text of the latest message.
     */
    String message = "";

    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        // The sender id is passed to the base class, which uses it when registering with GCM.
        super(SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        ServerUtilities.register(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        // isRegisteredOnServer is true only when a non-empty registration id is stored, so the
        // server call is skipped for a device that never finished registering.
        if (ServerUtilities.isRegisteredOnServer(context)) {
            ServerUtilities.unregister(context, registrationId);
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // If the intent has no "message" extra this is null, and null becomes the notification
        // text.
        message = intent.getStringExtra("message");
        generateNotification(message);
    }

    /**
     * Errors reported here are dropped; nothing is retried or stored.
     */
    @Override
    public void onError(Context context, String errorId) {

    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Generate notification, from GCM message
     *
     * @param message
     */
    private void generateNotification(String message) {
        // The notification id is the current time in milliseconds cast to int, which keeps its low
        // 32 bits. Messages arriving at different moments therefore get different ids, and a new
        // notification does not replace an earlier one. The same id is also the PendingIntent
        // request code, so each notification keeps its own extras.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
// Notification identifier:
        int notification_id = (int) System.currentTimeMillis();
        int icon = R.drawable.ic_launcher;
// Content of bars:
        String title = getString(R.string.app_name);
        Bitmap large_icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        Intent notificationIntent = new Intent();
        // Intent ouvrant l'accueil avec le message du push.
        Bundle extras = new Bundle();
        // The flag marks the launch as coming from a push, and the second extra carries the
        // message text to the home screen.
        extras.putBoolean("fromPush", true);
        extras.putString("fromPushMessage", message);
        notificationIntent = new Intent(this, HomeView.class);
        notificationIntent.putExtras(extras);
        // If HomeView is already in the task, the activities above it are closed and the existing
        // instance receives this intent instead of a new one being created.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
// Pending intent
        PendingIntent contentIntent = PendingIntent.getActivity(this, notification_id, notificationIntent, 0);

// Notification:
        NotificationCompat.Builder b = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(icon)
                .setLargeIcon(large_icon)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)  // Set Sound and Light
                .setAutoCancel(true)  // Dismiss from notif. area when clicked
                .setContentIntent(contentIntent)  // Start intent when clicked
                .setWhen(System.currentTimeMillis())
                .setTicker(message);
        // Style for big text
        NotificationCompat.BigTextStyle st = new NotificationCompat.BigTextStyle();
        st.setBigContentTitle(title).bigText(message);
        b.setStyle(st);
        // Posting a second notification with the same id would replace this one in the
        // notification area.
        mNotificationManager.notify(notification_id, b.build());
    }
}
