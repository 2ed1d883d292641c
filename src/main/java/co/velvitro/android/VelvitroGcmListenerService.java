/*
 * Turns each incoming GCM message into a system notification that opens RootActivity when tapped.
 * onMessageReceived picks the display text from the payload and builds a high-priority big-text
 * notification, using a channel on API 26 and later. It gets the tap target from
 * buildNotificationIntent, which adds an optional deeplink URI and the raw "extra" string. Each
 * message posts under a new time-based id.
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
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONException;
import org.json.JSONObject;

public class VelvitroGcmListenerService extends GcmListenerService {

	@Override
	public void onMessageReceived(String from, Bundle data) {
		// An empty or missing payload posts nothing.
		if (data == null || data.isEmpty()) return;
	    // Text is looked up in this order: "mp_message", then "message", then the "message" field
	    // of the JSON string under "data". A parse failure there is printed and ignored.
	    String alert = data.getString("mp_message");
	    if (alert == null) alert = data.getString("message");
	    if (alert == null) {
	        try {
	            alert = new JSONObject(data.getString("data")).getString("message");
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	    NotificationManager mNotificationManager = (NotificationManager) this
	    		.getSystemService(Context.NOTIFICATION_SERVICE);

    	NotificationCompat.Builder mBuilder;

    	// Notification channels exist from API 26 on, and there the channel, not the builder,
    	// decides sound and vibration.
    	if (Build.VERSION.SDK_INT >= 26) {
	    	int importance = NotificationManager.IMPORTANCE_DEFAULT;
	    	String channelId = "gcm_channel";
	    	String appName = getApplicationContext().getString(R.string.app_name);
	        NotificationChannel mChannel = new NotificationChannel(channelId, appName, importance);
	        mNotificationManager.createNotificationChannel(mChannel);		// creating an existing channel again does nothing
	    	mBuilder = new NotificationCompat.Builder(this, channelId);
    	} else {
	    	// Before API 26 no channel is needed, so the sound, priority and vibration set below
	    	// apply directly.
	    	mBuilder = new NotificationCompat.Builder(this);
    	}

    	// The vibrate pattern waits 1000 ms and then vibrates for 1000 ms.
    	mBuilder.setSmallIcon(R.drawable.ic_status_bar)
	    		.setContentTitle("Velvitro")
		        .setContentText(alert)
		        .setWhen(System.currentTimeMillis())
		        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
		        .setPriority(Notification.PRIORITY_HIGH)
		        .setVibrate(new long[]{1000, 1000});

		mBuilder.setAutoCancel(true);

	    // Big text style lets a long alert show in full when expanded, instead of one cut-off
	    // line.
	    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
	    bigTextStyle.setBigContentTitle("Velvitro");
	    bigTextStyle.bigText(alert);
	    mBuilder.setStyle(bigTextStyle);

	    Intent notificationIntent = buildNotificationIntent(data);
	    // Every notification uses request code 0, so only the intent's unique action keeps their
	    // pending intents apart. FLAG_UPDATE_CURRENT replaces the extras of a matching pending
	    // intent.
	    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	    mBuilder.setContentIntent(contentIntent);

	    // The id is the current millisecond time cut to an int, so successive messages usually
	    // post side by side instead of replacing each other.
	    mNotificationManager.notify((int) (System.currentTimeMillis()), mBuilder.build());
	}

	private Intent buildNotificationIntent(Bundle bundle) {
	    Intent intent = new Intent(this, RootActivity.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    // A timestamp action makes each intent differ under Intent.filterEquals, which ignores
	    // extras. Without it, FLAG_UPDATE_CURRENT would rewrite the extras held by earlier
	    // notifications.
	    intent.setAction("" + System.currentTimeMillis());

	    // Deeplinking support
	    String extra = bundle.getString("extra");
	    // "extra" is read as a JSON object whose "velvitro_deeplink" value becomes the intent's
	    // data URI. If the string is not JSON or lacks that key, getString throws JSONException
	    // and the intent goes out without data.
	    if (extra != null) {
	        try {
	            String deeplink = new JSONObject(extra).getString("velvitro_deeplink");
	            if (deeplink != null) intent.setData(Uri.parse(deeplink));
	        } catch (JSONException e) {
	        }
	    }

	    // The raw string is passed on whatever it holds, including null or non-JSON text.
	    intent.putExtra("redirect", extra);
	    return intent;
	}
}
