/*
 * Handles the broadcast that ends a save step in SceneSettingsActivity. It always dismisses the
 * shared progress dialog first. When the activity was opened from the guide, it moves on to
 * SceneActivity in guide mode; otherwise it simply closes the activity.
 */
package cz.dratemex.ihcmarf.scenes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.common.ProgressDialogManager;

class NextPageReceiver extends BroadcastReceiver {

    final SceneSettingsActivity activity;

    NextPageReceiver(SceneSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ProgressDialogManager.INSTANCE.dismiss();
        if (activity.fromGuide) {
            // The fromGuide extra is passed on so the next screen also runs in guide mode.
            activity.startActivity(new Intent(activity, SceneActivity.class).putExtra("fromGuide", true));
        } else {
            activity.finish();
        }
    }
}
