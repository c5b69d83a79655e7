package cz.dratemex.ihcmarf.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.common.ProgressDialogManager;

/**
 * Closes the save progress dialog and leaves the room screen when the "loadingFinished" broadcast
 * arrives.
 */
class LoadingFinishedReceiver2 extends BroadcastReceiver {
	final RoomAddFragment fragment;

	LoadingFinishedReceiver2(RoomAddFragment receiver) {
		fragment = receiver;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ProgressDialogManager.INSTANCE.dismiss();
		fragment.returnToRooms();
	}
}
