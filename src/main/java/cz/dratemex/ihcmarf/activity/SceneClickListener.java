/*
 * On click, asks the activity's firmware uploader to download a backup, passing the activity and
 * its support fragment manager.
 */
package cz.dratemex.ihcmarf.activity;

import android.view.View;

class SceneClickListener implements View.OnClickListener {
    final OtherSettingsActivity activity;

    SceneClickListener(OtherSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.firmwareUploader.downloadBackup(activity, activity.getSupportFragmentManager());
    }
}
