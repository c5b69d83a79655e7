package cz.dratemex.ihcmarf.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.activity.HelperFragment;
import cz.mitalor.log.Logger;

/**
 * Handles the installation-success broadcast.
 */
class InstallSuccessReceiver extends BroadcastReceiver {

    /**
     * Creates the receiver.
     * @param guide the guide activity to update
     */
    InstallSuccessReceiver(GuideActivity guide) {
        this.guide=guide;
    }

    private final GuideActivity guide;

    /**
     * Reloads the helper fragment and reports the successful installation.
     * @param context
     *               The Context in which the receiver is running.
     * @param intent
     *               The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(getClass(), "Installation Succesfull");
        // The fragment tagged "0", if present, must be a HelperFragment; its loader is restarted
        // before the message is shown.
        if (guide.getSupportFragmentManager().findFragmentByTag("0") != null) {
            ((HelperFragment) guide.getSupportFragmentManager().findFragmentByTag("0")).initLoader();
        }
        // Clears any failure left by an earlier error broadcast.
        guide.installationFailed=false;
        guide.showMessage(guide.getString(R.string.downloadingNewDataSuccesfull));
        guide.installationFinished = true;
    }
}
