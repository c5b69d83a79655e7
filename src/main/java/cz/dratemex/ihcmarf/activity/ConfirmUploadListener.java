/*
 * Positive button handler of the upload confirmation: it hands the chosen backup file and the
 * dialog's fragment manager to the BackupManager, then closes the alert.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.DialogInterface;

class ConfirmUploadListener implements DialogInterface.OnClickListener {

    final UploadClickListener uploadClick;

    ConfirmUploadListener(UploadClickListener uploadClick) {
        this.uploadClick = uploadClick;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        uploadClick.adapter.dialog.fileManager.uploadBackup(uploadClick.fileName, uploadClick.adapter.dialog.getFragmentManager());
        dialog.dismiss();
    }
}
