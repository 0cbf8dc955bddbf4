package com.syneno.blurimage.common;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syneno.blurimage.R;
import com.syneno.blurimage.activity.MainActivity;

/**
 * Shows each incoming notification payload as a local notification that opens MainActivity.
 */
public class MyFirebaseMessageService extends FirebaseMessagingService {

    public static int NOTIFYCATION_ID = 1;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages carry no notification payload
        if (notification == null) return;
        generateNotifycation(notification.getBody(), notification.getTitle());
    }

    private void generateNotifycation(String message, String title) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT means this PendingIntent can be sent only once; the notification's ID as
        // request code gives each notification its own.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFYCATION_ID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // On Android 8 and later, the "chanel_2" channel must already exist or the system drops
        // this notification (MyApplication creates it at the start).
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "chanel_2").setSmallIcon(R.mipmap.ic_launcher).setContentText(message).setContentTitle(title).setSound(uri).setContentIntent(pendingIntent).setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Each notification takes a new ID so earlier ones stay visible. The ID wraps to 0 past
        // 2^30, well before int overflow.
        if(NOTIFYCATION_ID > (1024 * 1024 * 1024)) NOTIFYCATION_ID = 0;
        if(notificationManager != null){
            notificationManager.notify(NOTIFYCATION_ID++, builder.build());
        }
    }
}
