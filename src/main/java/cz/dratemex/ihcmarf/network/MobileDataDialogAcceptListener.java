/*
 * Positive button of confirmDownload's mobile-data dialog. It starts the download with the context
 * captured when the dialog was built.
 */
package cz.dratemex.ihcmarf.network;

import android.content.Context;
import android.content.DialogInterface;

class MobileDataDialogAcceptListener implements DialogInterface.OnClickListener {
    final FirmwareUpdate update;
    final Context context;

    MobileDataDialogAcceptListener(FirmwareUpdate firmwareUpdate, Context c) {
        update = firmwareUpdate;
        context = c;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        update.startDownload(context);
    }
}
