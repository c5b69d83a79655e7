/*
 * Reacts to a broadcast by showing the shared ProgressDialogManager dialog with the
 * downloadingNewStates text under the tag "states", using the FragDevices fragment manager.
 * DevicesRefreshReceiver dismisses the same shared dialog.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;

class StatesDownloadReceiver extends BroadcastReceiver {

    final FragDevices devices;

    StatesDownloadReceiver(FragDevices devices) {
        super();
        this.devices = devices;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ProgressDialogManager.INSTANCE.show(R.string.downloadingNewStates, devices.getFragmentManager(), "states");
    }
}
