/*
 * When the broadcast arrives, reads the update flag and the firmware type from AppPreferences and,
 * if the flag is set, builds a dialog naming the type and the value stored for it. Cancel only
 * closes the dialog; download opens the settings screen.
 */
package cz.dratemex.ihcmarf.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.network.FirmwareUpdateManager;

/**
 * Runs on <pkg>intent_connected, after the controller's firmware version has been read. When a
 * newer firmware than the controller's is known, it offers the firmware settings screen.
 */
class FirmwareVersionReceiver extends BroadcastReceiver {
	final MainActivity activity;

	FirmwareVersionReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// With the flag false, no dialog appears, whatever the firmware type.
		if (!AppPreferences.INSTANCE.getBoolean("pref_update_available")) {
			return;
		}
		String firmwareType = AppPreferences.INSTANCE.getString("FW_TYPE");
		new AlertDialog.Builder(activity).setTitle("Update available")
				.setMessage(firmwareType + " " + FirmwareUpdateManager.getStoredValue(firmwareType, activity))
				.setNegativeButton(android.R.string.cancel, (DialogInterface.OnClickListener)null)
				.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The intent carries no intent_push_notif extra, so OtherSettingsActivity
						// does not open its firmware dialog by itself.
						activity.startActivity(new Intent(activity, OtherSettingsActivity.class));
					}
				}).show();
	}
}
