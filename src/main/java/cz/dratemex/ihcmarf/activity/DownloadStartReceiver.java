/*
 * On a broadcast, logs that installation has begun and shows a downloadingNewData progress dialog,
 * passing the result of activity.f() as its host; this receiver never dismisses the dialog.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.mitalor.log.Logger;

class DownloadStartReceiver extends BroadcastReceiver {

    final SettingsActivity activity;

    DownloadStartReceiver(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(getClass(), "Installation Begin");
        ProgressDialogManager.INSTANCE.show(R.string.downloadingNewData, activity.f(), "wait", false);
    }
}
