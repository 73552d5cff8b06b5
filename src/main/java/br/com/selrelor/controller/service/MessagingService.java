/*
 * Receives push messages through Firebase Cloud Messaging and turns each one that carries a
 * notification payload into a local system notification; data-only messages are ignored. The
 * notification opens StartActivity when tapped and posts to the default channel id. On Android O
 * and later, that channel is created just before each post. New registration tokens are only
 * logged.
 */
package br.com.selrelor.controller.service;

import android.app.Notification;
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

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.StartActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MessagingService extends FirebaseMessagingService {

    // Static constants

    public static final String DEFAULT_CHANNEL_ID = "defaultChannelId";
    public static final String DEFAULT_CHANNEL_NAME = "defaultChannelName";
    public static final String DEFAULT_CHANNEL_TITLE = "defaultChannelTitle";


    // Constructors

    public MessagingService() {}


    // Listeners

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Only messages carrying a notification payload are shown
        if (message.getNotification() != null) {
            // getNotification is called again here rather than stored, so the same non-null
            // payload checked above is passed on.
            sendNotification(message.getNotification());
        }
    }


    @Override
    public void onNewToken(String token) {
        Log.d("MessagingService", "New token: " + token);
    }


    // Private methods

    private void sendNotification(RemoteMessage.Notification notification) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // If the notification service cannot be obtained, the message is dropped without any
        // error.
        if (notificationManager != null) {
            Intent intent = new Intent(this, StartActivity.class);
            // CLEAR_TOP makes an existing StartActivity come to the top by finishing the
            // activities above it, instead of stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 together with FLAG_ONE_SHOT means this pending intent can be sent
            // only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */,
                    intent, PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Title and body come straight from the payload, and auto-cancel removes the
            // notification once the user taps it.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                    this, DEFAULT_CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(notification.getTitle())
                    .setContentText(notification.getBody())
                    .setSound(defaultSoundUri)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(NotificationManager.IMPORTANCE_HIGH)
                    .setContentIntent(pendingIntent);

            // Channels exist only from API 26. Creating a channel whose id already exists does not
            // add a second one, so repeating this for every message leaves a single channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(DEFAULT_CHANNEL_ID,
                        DEFAULT_CHANNEL_TITLE, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }

            // The fixed id 0 means each new notification replaces the one still shown instead of
            // adding another.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }
    }

}
