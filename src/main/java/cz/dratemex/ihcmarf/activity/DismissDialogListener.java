/*
 * Click listener that only dismisses the dialog it holds. MainActivity uses it for the rating
 * dialog's "maybe" button, which leaves the prompt to return on a later launch.
 */
package cz.dratemex.ihcmarf.activity;

import android.app.AlertDialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {
   final MainActivity activity;
   final AlertDialog dialog;

   DismissDialogListener(MainActivity activity, AlertDialog dialog) {
      this.activity = activity;
      this.dialog = dialog;
   }

   @Override
   public void onClick(View view) {
      dialog.dismiss();
   }
}
