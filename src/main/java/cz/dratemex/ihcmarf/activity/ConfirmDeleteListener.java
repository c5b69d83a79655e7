/*
 * Positive button handler of the delete confirmation, which reaches the backup manager and the
 * file list through the row's DeleteClickListener.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    final DeleteClickListener deleteClick;

    ConfirmDeleteListener(DeleteClickListener deleteClick) {
        this.deleteClick = deleteClick;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The stored file is deleted first, and then its name leaves the shared list.
        deleteClick.adapter.dialog.fileManager.deleteBackup(deleteClick.fileName);
        deleteClick.adapter.files.remove(deleteClick.fileName);
        // Notify only after the removal, so that the list redraws without that row.
        deleteClick.adapter.dialog.updateAdapter.notifyDataSetChanged();
    }
}
