package cz.dratemex.ihcmarf.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.activity.HelperFragment;
import cz.mitalor.log.Logger;

/**
 * Handles the installation-error broadcast.
 */
class InstallErrorReceiver extends BroadcastReceiver {

    /**
     * Creates the receiver.
     * @param guide the guide activity to update
     */
    InstallErrorReceiver(GuideActivity guide) {
        this.guide=guide;
    }

    private final GuideActivity guide;

    /**
     * Reloads the helper fragment and reports the failed installation.
     * @param context
     *               The Context in which the receiver is running.
     * @param intent
     *               The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(getClass(), "Installation Error");
        // The fragment tagged "0", if present, must be a HelperFragment; its loader is restarted
        // before the message is shown.
        if (guide.getSupportFragmentManager().findFragmentByTag("0") != null) {
            ((HelperFragment) guide.getSupportFragmentManager().findFragmentByTag("0")).initLoader();
        }
        // The failed flag is set before the dialog appears. installationFinished is set last.
        guide.installationFailed=true;
        guide.showMessage(guide.getString(R.string.downloadingNewDataError));
        guide.installationFinished = true;
    }
}
