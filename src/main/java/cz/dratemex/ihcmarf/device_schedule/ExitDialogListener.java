/*
 * Handles the positive button of the back-key dialog; finishing the activity discards edits not
 * yet posted to the server.
 */
package cz.dratemex.ihcmarf.device_schedule;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    /*ukonceni aktivity bez ulozeni zmen*/
    final DeviceScheduleTimeActivity activity;

    ExitDialogListener(final DeviceScheduleTimeActivity scheduleTimeActivity) {
        activity = scheduleTimeActivity;
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
