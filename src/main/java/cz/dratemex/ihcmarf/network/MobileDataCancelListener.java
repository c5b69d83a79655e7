/*
 * Runs when promptDownload's dialog is cancelled, for example by the back key. It makes the icon
 * view visible again so the user can retry.
 */
package cz.dratemex.ihcmarf.network;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

class MobileDataCancelListener implements DialogInterface.OnCancelListener {
    final FirmwareUpdate update;
    final ImageView view;

    MobileDataCancelListener(FirmwareUpdate firmwareUpdate, ImageView imageView) {
        update = firmwareUpdate;
        view = imageView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        view.setVisibility(View.VISIBLE);
    }
}
