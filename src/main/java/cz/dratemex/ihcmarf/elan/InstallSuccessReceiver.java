/*
 * On the installation-success broadcast, calls initLoader on the fragment tagged "0" if one is
 * attached. It then clears hasError, shows the success message dialog and marks the installation
 * as done.
 */
package cz.dratemex.ihcmarf.elan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.activity.HelperFragment;
import cz.mitalor.log.Logger;

class InstallSuccessReceiver extends BroadcastReceiver {
    final ElanActivity activity;

    InstallSuccessReceiver(ElanActivity elanActivity) {
        activity = elanActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(getClass(), "Installation Succesfull");
        if(activity.getSupportFragmentManager().findFragmentByTag("0") != null) {
            HelperFragment fragment = (HelperFragment) activity.getSupportFragmentManager().findFragmentByTag("0");
            fragment.initLoader();
        }
        // Clears an error left over from an earlier failed installation.
        activity.hasError = false;
        activity.showMessage(activity.getString(R.string.downloadingNewDataSuccesfull));
        activity.installationDone = true;
    }
}
