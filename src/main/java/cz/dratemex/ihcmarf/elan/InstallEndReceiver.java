/*
 * On the installation-end broadcast, calls initLoader on the fragment tagged "0" if one is
 * attached. It then dismisses the progress dialog opened at begin and marks the installation as
 * done.
 */
package cz.dratemex.ihcmarf.elan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.HelperFragment;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.mitalor.log.Logger;

class InstallEndReceiver extends BroadcastReceiver {
    final ElanActivity activity;

    InstallEndReceiver(ElanActivity elanActivity) {
        activity = elanActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(getClass(), "Installation End");
        // Whatever getSupportFragmentManager().findFragmentByTag("0") returns must be a HelperFragment, or the cast throws.
        if(activity.getSupportFragmentManager().findFragmentByTag("0") != null) {
            HelperFragment fragment = (HelperFragment) activity.getSupportFragmentManager().findFragmentByTag("0");
            fragment.initLoader();
        }
        ProgressDialogManager.INSTANCE.dismiss();
        activity.installationDone = true;
    }
}
