/*
 * Broadcast receiver that HeatScheduleTimeActivity registers for the loadingFinished action when a
 * save starts. On receipt it dismisses the shared wait dialog and returns the activity to the
 * settings screen.
 */
package cz.dratemex.ihcmarf.heating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.common.ProgressDialogManager;

class LoadingFinishedReceiver extends BroadcastReceiver {
    final HeatScheduleTimeActivity activity;

    LoadingFinishedReceiver(HeatScheduleTimeActivity activity) {
            this.activity = activity;
        }

        public void onReceive(Context context, Intent intent) {
            ProgressDialogManager.INSTANCE.dismiss();
            this.activity.returnToSettings();
        }
    }
