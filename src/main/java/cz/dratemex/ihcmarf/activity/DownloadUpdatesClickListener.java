/*
 * On click, shows the activity's firmware dialog under the tag downloadUpdates, using the
 * activity's support fragment manager.
 */
package cz.dratemex.ihcmarf.activity;

import android.view.View;

class DownloadUpdatesClickListener implements View.OnClickListener {
    final OtherSettingsActivity activity;

    DownloadUpdatesClickListener(OtherSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.firmwareDialog.show(activity.getSupportFragmentManager(), "downloadUpdates");
    }
}
