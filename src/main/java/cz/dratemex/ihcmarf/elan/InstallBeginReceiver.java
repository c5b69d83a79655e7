/*
 * On the installation-begin broadcast, shows the downloading progress dialog under the tag "wait"
 * and clears installationDone on the activity.
 */
package cz.dratemex.ihcmarf.elan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.mitalor.log.Logger;

class InstallBeginReceiver extends BroadcastReceiver {
    final ElanActivity activity;

    InstallBeginReceiver(ElanActivity elanActivity) {
        activity = elanActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(getClass(), "Installation Begin");
        ProgressDialogManager.INSTANCE.show(R.string.downloadingNewData, activity.getSupportFragmentManager(),"wait", true);
        // installationDone stays false until the end, error or success receiver runs.
        activity.installationDone = false;
    }
}
