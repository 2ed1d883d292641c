/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived takes the
 * text from "mp_message", then "message", then the "message" field of the JSON held under "data".
 * It posts the text as a high-priority, auto-cancelling notification titled "Velvitro". On Android
 * O and later it first registers the "gcm_channel" channel. Tapping the notification opens
 * RootActivity through the intent from buildNotificationIntent, which carries the payload's
 * "extra" JSON and an optional deep-link URI.
 */
package co.velvitro.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // A message with a null or empty data map posts nothing at all.
        if (data != null && !data.isEmpty()) {
            String message = data.get("mp_message");
            if (message == null) {
                message = data.get("message");
            }
            if (message == null) {
                // Any failure here is caught, including a missing or malformed "data" entry. In
                // that case message stays null and the notification is posted without body text.
                try {
                    JSONObject object = new JSONObject(data.get("data"));
                    message = object.getString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder;
            // Channels exist only from API 26. Creating a channel with an id that already exists
            // adds no second channel, so calling this on every message keeps a single
            // "gcm_channel".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelName = getApplicationContext().getString(R.string.notification_channel_name);
                NotificationChannel notificationChannel = new NotificationChannel("gcm_channel", channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
                builder = new NotificationCompat.Builder(this, "gcm_channel");
            } else {
                builder = new NotificationCompat.Builder(this);
            }

            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setContentTitle("Velvitro");
            builder.setContentText(message);
            builder.setWhen(System.currentTimeMillis());
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setVibrate(new long[]{1000, 1000});
            builder.setAutoCancel(true);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle("Velvitro");
            bigTextStyle.bigText(message);
            builder.setStyle(bigTextStyle);
            // With request code 0 and FLAG_UPDATE_CURRENT, equal intents would share one
            // PendingIntent and overwrite each other's extras. The timestamp action set in
            // buildNotificationIntent makes each intent distinct. FLAG_IMMUTABLE is required when
            // targeting Android 12 or later.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, buildNotificationIntent(data),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);

            // The id is the low 32 bits of the current time, so notifications posted at different
            // milliseconds get different ids and stack rather than replace each other.
            notificationManager.notify((int) System.currentTimeMillis(), builder.build());
        }
    }

    /**
     * Builds the tap target. The "extra" JSON may carry a "velvitro_deeplink" that becomes the
     * intent's data URI.
     */
    private Intent buildNotificationIntent(Map<String, String> data) {
        Intent intent = new Intent(this, RootActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A unique action per call keeps PendingIntent matching from treating two notifications'
        // intents as equal.
        intent.setAction(System.currentTimeMillis() + "");
        String redirectJsonString = data.get("extra");
        if (redirectJsonString != null) {
            try {
                JSONObject redirectJson = new JSONObject(redirectJsonString);
                // getString throws JSONException when the key is absent. The catch below then
                // leaves the intent without a data URI.
                String redirectLink = redirectJson.getString("velvitro_deeplink");
                if (redirectLink != null) {
                    intent.setData(Uri.parse(redirectLink));
                }
            } catch (JSONException e) {
            }
        }
        // The raw "extra" string is attached even when it failed to parse. It is null when the
        // payload has no "extra".
        intent.putExtra("redirect", redirectJsonString);
        return intent;
    }
}
