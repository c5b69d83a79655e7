/*
 * Negative button of confirmDownload's mobile-data dialog. It closes the dialog and reports false
 * to the update's callback, if one is set, so the waiting caller still gets an answer.
 */
package cz.dratemex.ihcmarf.network;

import android.content.DialogInterface;

class DownloadDeclineListener implements DialogInterface.OnClickListener {
    final FirmwareUpdate update;

    DownloadDeclineListener(FirmwareUpdate firmwareUpdate) {
        update = firmwareUpdate;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (update.callback != null) {
            update.callback.onDownloadFinished(false);
        }
    }
}
