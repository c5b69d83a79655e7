/*
 * On a broadcast, dismisses the shared wait dialog and starts IrControllerSettingsActivity from
 * the IrControllerActivity it was built with; the intent's extras are not read.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.common.ProgressDialogManager;

/**
 * Closes the wait dialog and opens the settings screen. FLAG_ACTIVITY_CLEAR_TOP drops activities
 * above it if it is already in the stack.
 */
class IrDeviceSavedReceiver extends BroadcastReceiver {

	/**
	 * Serves as both the Context and the starter of the next screen.
	 */
	final IrControllerActivity activity;

	IrDeviceSavedReceiver(IrControllerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ProgressDialogManager.INSTANCE.dismiss();
		activity.startActivity(new Intent(activity, IrControllerSettingsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
}
