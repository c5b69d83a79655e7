/*
 * Click handler for a row's upload icon that shows a confirmation alert before any upload; the two
 * button handlers read its adapter and fileName.
 */
package cz.dratemex.ihcmarf.activity;

import android.app.AlertDialog;
import android.view.View;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.provider.ElanTable;

class UploadClickListener implements View.OnClickListener {

    final String fileName;
    final UpdateFileAdapter adapter;

    UploadClickListener(UpdateFileAdapter adapter, String fileName) {
        this.adapter = adapter;
        this.fileName = fileName;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder  uploadConfirmDialog = new AlertDialog.Builder(adapter.inflater.getContext());
        uploadConfirmDialog.setTitle(adapter.inflater.getContext().getString(R.string.upload_title));
        uploadConfirmDialog.setMessage(adapter.inflater.getContext().getString(
                R.string.upload_message, fileName, ElanTable.getSelectedAddress()));
        uploadConfirmDialog.setPositiveButton(adapter.inflater.getContext().getString(R.string.upload),
                new ConfirmUploadListener(this));
        uploadConfirmDialog.setNegativeButton(android.R.string.cancel,
                new CancelUploadListener(this));
        uploadConfirmDialog.show();
    }
}
