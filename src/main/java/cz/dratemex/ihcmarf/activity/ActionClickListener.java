/*
 * Sends a click on the view it is attached to on to the settings activity's firmware update check.
 */
package cz.dratemex.ihcmarf.activity;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final OtherSettingsActivity activity;

    ActionClickListener(OtherSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.checkFirmwareUpdate();
    }
}
