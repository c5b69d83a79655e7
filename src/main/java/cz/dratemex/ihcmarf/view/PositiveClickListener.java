/*
 * Handles a dialog's positive button: the stored action runs first when it is not null, and the
 * dialog is dismissed afterwards either way.
 */
package cz.dratemex.ihcmarf.view;

import android.content.DialogInterface;

final class PositiveClickListener implements android.content.DialogInterface.OnClickListener{

    final Runnable action;

    PositiveClickListener(Runnable action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(action != null)
            action.run();

        dialog.dismiss();
    }
}
