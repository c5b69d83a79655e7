/*
 * Closes the schedule editor when the user confirms leaving from the left control button; unsaved
 * edits are dropped.
 */
package cz.dratemex.ihcmarf.device_schedule;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener{
    final DeviceScheduleTimeActivity activity;
    ExitConfirmListener(DeviceScheduleTimeActivity parent){
        activity=parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
