/*
 * Closes the dialog, then hands the return to RoomAddFragment.returnToRooms; the broadcast's
 * extras are not read, so any delivery counts as a finished save.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.common.ProgressDialogManager;

/**
 * Closes the save progress dialog and leaves the room screen when the "loadingFinished" broadcast
 * arrives.
 */
class RoomAddFinishedReceiver extends BroadcastReceiver {
	final RoomAddFragment fragment;

	RoomAddFinishedReceiver(RoomAddFragment receiver) {
		fragment = receiver;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ProgressDialogManager.INSTANCE.dismiss();
		fragment.returnToRooms();
	}
}
