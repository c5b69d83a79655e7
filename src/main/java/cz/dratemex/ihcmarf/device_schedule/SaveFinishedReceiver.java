/*
 * Ends the save flow of DeviceScheduleTimeActivity when the "loadingFinished" broadcast it was
 * registered for arrives: it dismisses the wait dialog and reopens the schedule list.
 */
package cz.dratemex.ihcmarf.device_schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.common.ProgressDialogManager;

class SaveFinishedReceiver extends BroadcastReceiver {
    final DeviceScheduleTimeActivity activity;

    SaveFinishedReceiver(final DeviceScheduleTimeActivity scheduleTimeActivity) {
        activity = scheduleTimeActivity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        ProgressDialogManager.INSTANCE.dismiss();
        // The receiver stays registered until the activity's onPause unregisters it.
        activity.openScheduleList();
    }
}
