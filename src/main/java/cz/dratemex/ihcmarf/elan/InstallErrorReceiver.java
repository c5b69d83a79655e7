/*
 * On the installation-error broadcast, calls initLoader on the fragment tagged "0" if one is
 * attached. It then records the error in hasError, shows the error message dialog and marks the
 * installation as done.
 */
package cz.dratemex.ihcmarf.elan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.activity.HelperFragment;
import cz.mitalor.log.Logger;

class InstallErrorReceiver extends BroadcastReceiver {
    final ElanActivity activity;

    InstallErrorReceiver(ElanActivity elanActivity) {
        activity = elanActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(getClass(), "Installation Error");
        if(activity.getSupportFragmentManager().findFragmentByTag("0") != null) {
            HelperFragment fragment = (HelperFragment) activity.getSupportFragmentManager().findFragmentByTag("0");
            fragment.initLoader();
        }
        // hasError stays true until a later success broadcast sets it back to false.
        activity.hasError = true;
        activity.showMessage(activity.getString(R.string.downloadingNewDataError));
        activity.installationDone = true;
    }
}
