/*
 * Shows a yes/no confirmation dialog whose buttons wrap the given Runnables; either Runnable may
 * be null, and that button then only dismisses the dialog.
 */
package cz.dratemex.ihcmarf.view;

import android.app.AlertDialog;
import android.content.Context;

public class DialogHelper {

    public static void showConfirmDialog(Context context, String message, Runnable negative, Runnable positive){
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton(android.R.string.no, new NegativeClickListener(negative))
                .setPositiveButton(android.R.string.yes, new PositiveClickListener(positive))
                .create()
                .show();
    }
}
