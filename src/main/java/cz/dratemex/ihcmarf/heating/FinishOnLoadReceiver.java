/*
 * Closes the heat source screen once the app broadcasts "loadingFinished" after a save.
 * HeatSourceActivity.saveSource registers it and onPause unregisters it. On receipt it dismisses
 * the wait dialog that saveSource opened.
 */
package cz.dratemex.ihcmarf.heating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.common.ProgressDialogManager;

class FinishOnLoadReceiver extends BroadcastReceiver {
	final HeatSourceActivity activity;

	FinishOnLoadReceiver(HeatSourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		ProgressDialogManager.INSTANCE.dismiss();
		activity.finish();
	}
}
