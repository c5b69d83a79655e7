/*
 * Broadcast receiver that, on any intent it is registered for, closes the shared progress dialog
 * and then finishes the HeatCoolAreaActivity it was built with.
 */
package cz.dratemex.ihcmarf.heating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.common.ProgressDialogManager;

class FinishReceiver extends BroadcastReceiver {
	
	final HeatCoolAreaActivity activity;
	
	FinishReceiver(HeatCoolAreaActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context arg0, Intent arg1) {
		ProgressDialogManager.INSTANCE.dismiss();
		activity.finish();
	}
}
