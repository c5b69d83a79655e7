/*
 * On click, shows activity.dataHolder under the tag uploadData, using the activity's support
 * fragment manager.
 */
package cz.dratemex.ihcmarf.activity;

import android.view.View;

class UploadDataClickListener implements View.OnClickListener {
    final OtherSettingsActivity activity;

    UploadDataClickListener(OtherSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.dataHolder.show(activity.getSupportFragmentManager(), "uploadData");
    }
}
