/*
 * Reads an update push from its extras and turns it into the title, text and launch intent that
 * GCMIntentService uses.
 */
package cz.mitalor.pushnotifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cz.dratemex.ihcmarf.activity.MainActivity;

public class UpdateNotification extends UpdateBase {

	private String message;
	private String device;
	private String version;

	/**
	 * Joins the two values with one space: device "X" and version "2" give "X 2". A missing extra
	 * reads as null and shows as the text null.
	 */
	public String getSummary() {
		return device + " " + version;
	}

	public String getTitle() { return "Update available"; }

	public void readBundle(Bundle extras) {
		device = extras.getString("device");
		version = extras.getString("version");
		message = extras.getString("message");
	}

	public Intent createLaunchIntent(Context context) {
		// The full start, which opens the notification settings for the extra
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("intent_push_notif", true);
		// Replaces any flags the intent had.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return intent;
	}
}
