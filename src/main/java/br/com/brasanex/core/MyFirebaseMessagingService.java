/*
 * Turns incoming push messages into system notifications that open one of eight screens.
 * onMessageReceived reads four optional data keys and picks the target activity from the
 * notification's click action. sendNotification puts the keys as intent extras and posts the
 * notification on the "push" channel. A message with no notification part, no click action, or an
 * unlisted action posts nothing.
 */
package br.com.brasanex.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import br.com.brasanex.R;
import br.com.brasanex.activity.AddressActivity;
import br.com.brasanex.activity.DocumentsActivity;
import br.com.brasanex.activity.FeaturesActivity;
import br.com.brasanex.activity.MainActivity;
import br.com.brasanex.activity.PerfilBankAccountActivity;
import br.com.brasanex.activity.PerfilReviewsActivity;
import br.com.brasanex.activity.PerfilValuesActivity;
import br.com.brasanex.activity.RequestInfoActivity;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

/**
 * The one service registered for messaging events; it inherits onNewToken from
 * MyFirebaseInstanceIDService.
 */
public class MyFirebaseMessagingService extends MyFirebaseInstanceIDService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // These defaults stay when the data payload is empty, so every extra is still put, as an
        // empty string.
        String body = "";
        String fragment = "";
        String id = "";
        String dialog = "";

        if(remoteMessage.getData().size() > 0){
            // The data map is wrapped in a JSONObject so optString can supply a default for each
            // key.
            JSONObject obj = new JSONObject(remoteMessage.getData());
            // Each key is read on its own, so a missing one stays empty and the others are kept.
            fragment = obj.optString("fragment", "");
            id = obj.optString("id", "");
            dialog = obj.optString("dialog", "");
            body = obj.optString("message", "");
        }

        if(remoteMessage.getNotification() != null && remoteMessage.getNotification().getClickAction() != null) {
            // Each case must match the message's click action exactly; the matched name picks the
            // activity class.
            switch (remoteMessage.getNotification().getClickAction()) {
                case "MainActivity":
                    sendNotification(body, fragment, id, dialog, MainActivity.class);
                    break;
                case "DocumentsActivity":
                    sendNotification(body, fragment, id, dialog, DocumentsActivity.class);
                    break;
                case "FeaturesActivity":
                    sendNotification(body, fragment, id, dialog, FeaturesActivity.class);
                    break;
                case "AddressActivity":
                    sendNotification(body, fragment, id, dialog, AddressActivity.class);
                    break;
                case "RequestInfoActivity":
                    sendNotification(body, fragment, id, dialog, RequestInfoActivity.class);
                    break;
                case "PerfilValuesActivity":
                    sendNotification(body, fragment, id, dialog, PerfilValuesActivity.class);
                    break;
                case "PerfilBankAccountActivity":
                    sendNotification(body, fragment, id, dialog, PerfilBankAccountActivity.class);
                    break;
                case "PerfilReviewsActivity":
                    sendNotification(body, fragment, id, dialog, PerfilReviewsActivity.class);
                    break;
            }
        }
    }

    private void sendNotification(String messageBody, String fragment, String id, String dialog, Class<?> aClass) {

        Intent intent = new Intent(this, aClass);
        // If the target activity is already in its task, the activities above it are closed and it
        // receives the extras through onNewIntent instead of being recreated. NEW_TASK lets it
        // start from outside an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("fragment", fragment);
        intent.putExtra("id", id);
        intent.putExtra("dialog", dialog);
        intent.putExtra("message", messageBody);

        // The request code comes from the low eight bits of the clock, from 0 to 255; for example,
        // 1000 & 0xff = 232. Distinct codes keep FLAG_UPDATE_CURRENT from overwriting the extras
        // of earlier pending intents, though posts a multiple of 256 ms apart share a code.
        int uniqueInt = (int) (System.currentTimeMillis() & 0xff);

        PendingIntent pendingIntent = PendingIntent
                .getActivity(getApplicationContext(), uniqueInt, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // This channel id must match the one created below for Android 8 and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "push");

        notificationBuilder.setSmallIcon(R.drawable.ic_launcher)
                .setContentText(messageBody)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8 and later show a notification only on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Created on every post, but an existing channel with the same id is kept, so only the
            // first call has an effect.
            notificationManager.createNotificationChannel(new NotificationChannel("push",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // The fixed id 0 makes each new notification replace the one shown before, so only the
        // latest push stays in the tray.
        notificationManager.notify(0, notificationBuilder.build());

    }

}
