/*
 * Negative button of promptDownload's mobile-data dialog. It makes the icon view visible again,
 * starts no download and does not call the update's callback.
 */
package cz.dratemex.ihcmarf.network;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

class MobileDataDialogCancelListener implements DialogInterface.OnClickListener {
    final FirmwareUpdate update;
    final ImageView view;

    MobileDataDialogCancelListener(FirmwareUpdate firmwareUpdate, ImageView imageView) {
        update = firmwareUpdate;
        view = imageView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        view.setVisibility(View.VISIBLE);
    }
}
