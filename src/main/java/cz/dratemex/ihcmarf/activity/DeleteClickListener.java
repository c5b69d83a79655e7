/*
 * Click handler for a row's delete icon that asks for confirmation before anything is removed; it
 * keeps the adapter and the file name so both dialog button handlers can reach them.
 */
package cz.dratemex.ihcmarf.activity;

import android.app.AlertDialog;
import android.view.View;

import cz.dratemex.ihc_marfpromo.R;

class DeleteClickListener implements View.OnClickListener {

    final String fileName;
    final UpdateFileAdapter adapter;

    DeleteClickListener(UpdateFileAdapter adapter, String fileName) {
        this.adapter = adapter;
        this.fileName = fileName;
    }

    @Override
    public void onClick(View v) {

        // All texts are resolved through the adapter's inflater context, and the message embeds
        // the file name being deleted.
        AlertDialog.Builder deleteConfirmDialog = new AlertDialog.Builder(adapter.inflater.getContext());
        deleteConfirmDialog.setTitle(adapter.inflater.getContext().getString(R.string.upload_delete_title));
        deleteConfirmDialog.setMessage(adapter.inflater.getContext().getString(
                R.string.upload_delete_message,
                fileName));
        deleteConfirmDialog.setPositiveButton(adapter.inflater.getContext().getString(R.string.delete),
                new ConfirmDeleteListener(this));
        deleteConfirmDialog.setNegativeButton(android.R.string.cancel,
                new CancelDeleteListener(this));
        deleteConfirmDialog.show();
    }
}
