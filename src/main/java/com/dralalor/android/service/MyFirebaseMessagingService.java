package com.dralalor.android.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dralalor.android.R;
import com.dralalor.android.activity.CategoryActivity;
import com.dralalor.android.activity.MainActivity;
import com.dralalor.android.util.FirebaseHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Turns each incoming FCM message into one system notification. The data payload decides which
 * screen the tap opens.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Shared as request code and notification id by the simple and url notifications, so a newer
     * one replaces the older one on screen.
     */
    private static int NOTIFICATION_ID = 1000;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // category_id is checked before url, so a payload with both opens the category screen.
            // Both branches return, so the notification payload is not shown a second time.
            if (remoteMessage.getData().containsKey("category_id")) {
                sendCategoryNotification(remoteMessage);
                return;
            } else if (remoteMessage.getData().containsKey("url")) {
                sendUrlNotification(remoteMessage);
                return;
            }
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendSimpleNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }

    private void sendSimpleNotification(String title, String message) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT: the pending intent can be used for one launch only. FLAG_UPDATE_CURRENT
        // drops the extras of an unused one with the same request code, such as a url.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        sendNotification(title, message, pendingIntent, NOTIFICATION_ID);
    }

    private void sendUrlNotification(RemoteMessage remoteMessage) {
        // A data-only message has no notification payload: its text is then the data's
        // "message", as for a category.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String message = notification != null ? notification.getBody() : remoteMessage.getData().get("message");
        String url = remoteMessage.getData().get("url");

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("URL", url);
        // FLAG_UPDATE_CURRENT puts this url into an unused pending intent with the same request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        sendNotification(notification != null ? notification.getTitle() : null, message, pendingIntent, NOTIFICATION_ID);
    }

    private void sendCategoryNotification(RemoteMessage remoteMessage) {

        String message = remoteMessage.getData().get("message");
        // category_id must be a decimal int. It is both request code and notification id, so each
        // category keeps a single notification slot.
        int categoryId = Integer.parseInt(remoteMessage.getData().get("category_id"));
        String categoryTitle = remoteMessage.getData().get("category_title");
        String title = getString(R.string.notification_category_title, categoryTitle);

        Intent intent = new Intent(this, CategoryActivity.class);
        // Passed on as the raw string, not the parsed int.
        intent.putExtra("category_id", remoteMessage.getData().get("category_id"));
        intent.putExtra("category_title", categoryTitle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent with the same
        // request code, so the newest title wins.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, categoryId /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        sendNotification(title, message, pendingIntent, categoryId);
    }

    private void sendNotification(String title, String message, PendingIntent pendingIntent, int id) {
        // The channel is created on every message. Recreating an existing channel id keeps the
        // settings the user changed.
        String channelId = "default";
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(getString(R.string.notification_channel_descripion));
            notificationManager.createNotificationChannel(channel);
        }

        // A null title falls back to the fixed app name. A null message leaves the text empty.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(title != null ? title : "FPV Drone Parts.com")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        notificationManager.notify(id /* ID of notification */, notificationBuilder.build());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // A new token loses the topic subscriptions: the listener subscribes again.
        FirebaseHelper.get().notifyTokenListener();
    }

}
