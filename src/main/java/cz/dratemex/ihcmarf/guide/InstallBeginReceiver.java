package cz.dratemex.ihcmarf.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.mitalor.log.Logger;

/**
 * Handles the installation-begin broadcast while the guide is resumed.
 */
class InstallBeginReceiver extends BroadcastReceiver {

    /**
     * Creates the receiver.
     * @param guide the guide activity to update
     */
    InstallBeginReceiver(GuideActivity guide) {
        this.guide=guide;
    }

    private final GuideActivity guide;

    /**
     * Shows the download progress dialog when the installation begins.
     * @param context
     *               The Context in which the receiver is running.
     * @param intent
     *               The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(getClass(), "Installation Begin");
        // The progress dialog is shown through the guide's fragment manager under the tag "wait".
        ProgressDialogManager.INSTANCE.show(R.string.downloadingNewData, guide.getSupportFragmentManager(), "wait", true);
        // Cleared so that a later end, error or success broadcast marks completion again.
        guide.installationFinished = false;
    }
}
