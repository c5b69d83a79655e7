/*
 * Negative button handler of the backup delete confirmation; it only dismisses the alert, so the
 * file and the list stay as they were.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {

    final DeleteClickListener deleteClick;

    CancelDeleteListener(DeleteClickListener deleteClick) {
        this.deleteClick = deleteClick;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
