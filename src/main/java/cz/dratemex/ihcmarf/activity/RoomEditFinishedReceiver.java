/*
 * When its broadcast arrives, closes the shared wait dialog, then has the RoomEditFragment restart
 * its activity; the intent's content is ignored.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.common.ProgressDialogManager;

class RoomEditFinishedReceiver extends BroadcastReceiver {
	final RoomEditFragment roomFragment;

	RoomEditFinishedReceiver(RoomEditFragment roomFrag) {
		roomFragment = roomFrag;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ProgressDialogManager.INSTANCE.dismiss();
		roomFragment.restartActivity();
	}
}
