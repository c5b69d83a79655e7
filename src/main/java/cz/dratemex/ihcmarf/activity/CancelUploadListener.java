/*
 * Negative button handler of the backup upload confirmation; it only dismisses the alert and
 * starts no upload.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.DialogInterface;

class CancelUploadListener implements DialogInterface.OnClickListener {

    final UploadClickListener uploadClick;

    CancelUploadListener(UploadClickListener uploadClick) {
        this.uploadClick = uploadClick;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
