package cz.dratemex.ihcmarf.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.HelperFragment;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.mitalor.log.Logger;

/**
 * Handles the installation-end broadcast. It reloads the helper fragment and closes the progress
 * dialog.
 */
class InstallEndReceiver extends BroadcastReceiver {

    /**
     * Creates the receiver.
     * @param guide the guide activity to update
     */
    InstallEndReceiver(GuideActivity guide) {
        this.guide=guide;
    }

    private final GuideActivity guide;

    /**
     * Reloads the helper fragment and hides the progress dialog when the installation ends.
     * @param context
     *               The Context in which the receiver is running.
     * @param intent
     *               The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(getClass(), "Installation End");
        // The loader is restarted only if a fragment with tag "0" exists. That fragment must be a
        // HelperFragment for the cast.
        if (guide.getSupportFragmentManager().findFragmentByTag("0") != null) {
            ((HelperFragment) guide.getSupportFragmentManager().findFragmentByTag("0")).initLoader();
        }
        // Closes the dialog opened by the begin receiver.
        ProgressDialogManager.INSTANCE.dismiss();
        guide.installationFinished = true;
    }
}
