/*
 * Reacts to a broadcast by dismissing the shared ProgressDialogManager dialog and then telling the
 * FragDevices adapter that its data changed, so the list redraws from that data.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.common.ProgressDialogManager;

class DevicesRefreshReceiver extends BroadcastReceiver {

    final FragDevices devices;

    DevicesRefreshReceiver(FragDevices devices) {
        super();
        this.devices = devices;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ProgressDialogManager.INSTANCE.dismiss();
        devices.adapter.notifyDataSetChanged();
    }
}
