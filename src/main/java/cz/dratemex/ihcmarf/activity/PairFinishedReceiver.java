/*
 * Dismisses the wait dialog through the shared ProgressDialogManager, then finishes the
 * PairActivity it was given; nothing in the intent is read.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.common.ProgressDialogManager;

/**
 * Closes the save progress dialog and leaves the floorplan screen when the "loadingFinished"
 * broadcast arrives after the room was saved.
 */
class PairFinishedReceiver extends BroadcastReceiver {
	final PairActivity activity;

	PairFinishedReceiver(PairActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ProgressDialogManager.INSTANCE.dismiss();
		activity.finish();
	}
}
