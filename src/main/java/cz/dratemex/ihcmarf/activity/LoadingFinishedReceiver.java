package cz.dratemex.ihcmarf.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.common.ProgressDialogManager;

/**
 * Broadcast receiver which listens for the loading-finished message, closes the
 * progress dialog and continues with adding the device to a room.
 *
 */
class LoadingFinishedReceiver extends BroadcastReceiver {
    final DeviceAddFragment fragment;

    LoadingFinishedReceiver(DeviceAddFragment deviceAddFragment) {
        fragment = deviceAddFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Dismissed before addToRoom because sendRoom may show its own dialog.
        ProgressDialogManager.INSTANCE.dismiss();
        fragment.addToRoom();
    }
}
