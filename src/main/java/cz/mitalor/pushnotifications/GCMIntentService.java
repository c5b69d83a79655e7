/*
 * Turns an incoming push message into a system notification on the IntentService worker thread.
 * onHandleIntent checks for non-empty extras, a "gcm" message type and the show-notifications
 * preference, then calls showNotification. That method maps the "type" extra to an
 * UpdateNotification, applies the sound, vibration and LED preferences and posts the result. After
 * that the intent goes to GCMReceiver.completeWakefulIntent, whether or not anything was posted.
 */
package cz.mitalor.pushnotifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;


import java.util.Date;

public class GCMIntentService extends IntentService {

	private SharedPreferences prefs = null;
	/**
	 * Nothing in the shown code changes this, so every notification is posted under id 123 and a
	 * new one replaces the previous one if it is still shown.
	 */
	private static int notificationId = 123;

	/**
	 * showNotification sets this from the matched notification type, and it stays in this field
	 * between intents.
	 */
	private Intent launchIntent;

	public GCMIntentService() {
		super("gcm_intent_service"); // identifier used for worker threads
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Reloaded on each intent. The show-notifications, sound, vibration and LED keys all
		// default to true when unset.
		prefs = getSharedPreferences(PrefKeys.PREFS_NAME,Context.MODE_PRIVATE);

		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) {
			if ("gcm".equals(messageType)) {
				if (prefs.getBoolean(PrefKeys.KEY_SHOW_NOTIFICATIONS, true)) {
					// Show notification
					try {
						showNotification(extras);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		GCMReceiver.completeWakefulIntent(intent);
	}

	private void showNotification(Bundle extras) {
		String outTitle = "";
		String outMessage = "";
		int prio = NotificationCompat.PRIORITY_HIGH;
		// -1 means no known type matched. The value 125 only marks a match and is not used as the
		// notification id.
		int appId = -1;

		String appType = extras.getString("type");
		Log.d("EXTRAS", extras.toString());
		if (appType != null && !appType.equals("")) {

			if (appType.equals("ELKO_UPDATE")) {
				Log.d("TRUE","TRueeeEEe");
				UpdateNotification notif = new UpdateNotification();
				notif.readBundle(extras);

				outTitle = notif.getTitle();
				outMessage = notif.getSummary();

				launchIntent = notif.createLaunchIntent(getApplicationContext());
				appId = 125;
			}

			if (appId != -1){
				Log.d("GCM"+outTitle,outMessage);
				boolean notifySound = prefs.getBoolean(PrefKeys.KEY_NOTIFICATIONS_SOUND, true);
				boolean notifyVibrate = prefs.getBoolean(PrefKeys.KEY_NOTIFICATIONS_VIBRATE, true);
				boolean notifyLed = prefs.getBoolean(PrefKeys.KEY_NOTIFICATIONS_LED, true);

				// Create notification
				NotificationCompat.Builder notification = new NotificationCompat.Builder(this);
				notification.setWhen(new Date().getTime());
				notification.setAutoCancel(true);
				// Builds a bit mask: with sound on and vibration off it is DEFAULT_SOUND | 0,
				// which is DEFAULT_SOUND alone.
				notification.setDefaults((notifySound ? Notification.DEFAULT_SOUND : 0) | (notifyVibrate ? Notification.DEFAULT_VIBRATE : 0));
				if (notifyLed) {
					// White LED, 1 s on / 1 s off
					notification.setLights(-1, 1000, 1000);
				}
				notification.setSmallIcon(cz.mitalor.pushnotifications.DrawableIds.ic_notification_update);
				notification.setPriority(prio);
				int notId = notificationId;
				notification.setContentTitle(outTitle);
				notification.setContentText(outMessage);
				// Bigtext notification support
				notification.setStyle(new NotificationCompat.BigTextStyle().bigText(outMessage));
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
				// its extras with this intent's. The bare reorder intent is used only if
				// launchIntent is null.
				notification.setContentIntent(PendingIntent.getActivity(this, 0, launchIntent != null ? launchIntent : intent, PendingIntent.FLAG_UPDATE_CURRENT));

				// Notify
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(notId, notification.build());
			}
		}


	}
}
