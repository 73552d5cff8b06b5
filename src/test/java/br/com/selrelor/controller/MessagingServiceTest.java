/*
 * Checks under Robolectric that the messaging service posts a notification only for a push that
 * carries notification fields, and that tapping the posted notification opens the start screen.
 */
package br.com.selrelor.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import br.com.selrelor.controller.activity.StartActivity;
import br.com.selrelor.controller.service.MessagingService;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessagingServiceTest extends AppTest {

    @Test
    public void notificationPayloadPostsANotificationThatOpensTheStart() throws Exception {
        MessagingService service = Robolectric.setupService(MessagingService.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A data-only message, with no gcm.n. keys, must leave the notification manager without
        // any notification.
        Bundle data = new Bundle();
        data.putString("obra", "RJF");
        service.onMessageReceived(new RemoteMessage(data));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        Bundle push = new Bundle();
        // Keys under gcm.n. are the ones RemoteMessage reads into its notification part, whose
        // title and body the posted notification must show word for word.
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "RDO aprovado");
        push.putString("gcm.n.body", "O RDO RJF.0001 foi aprovado.");
        service.onMessageReceived(new RemoteMessage(push));

        // getNotification(0) looks up the notification posted under id 0, so the service has to
        // post with that id.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("RDO aprovado", shadowOf(notification).getContentTitle().toString());
        assertEquals("O RDO RJF.0001 foi aprovado.", shadowOf(notification).getContentText().toString());

        // Sending the content PendingIntent stands in for a tap, and the next started activity
        // shows where the tap leads.
        notification.contentIntent.send();
        assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
