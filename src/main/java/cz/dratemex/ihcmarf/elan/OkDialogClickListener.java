/*
 * The listener for the Ok button of ElanActivity.showMessage. Pressing the button closes the
 * dialog through the default behaviour of an AlertDialog's positive button.
 */
package cz.dratemex.ihcmarf.elan;

import android.content.DialogInterface;

class OkDialogClickListener implements DialogInterface.OnClickListener {
    final ElanActivity activity;

    OkDialogClickListener(ElanActivity elanActivity) {
        activity = elanActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
