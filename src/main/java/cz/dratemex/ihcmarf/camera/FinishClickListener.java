/*
 * Dialog button listener that finishes CameraSettingsActivity whichever button it is attached to,
 * since which is ignored.
 */
package cz.dratemex.ihcmarf.camera;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener
{
    final CameraSettingsActivity activity;

    FinishClickListener(CameraSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
