/*
 * Closes the device picker by cancelling its stored dialog, leaving the current selection in place
 * for onDestroy to report.
 */
package cz.dratemex.ihcmarf.view;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final DevicePickerDialogFragment owner;

     CancelClickListener(DevicePickerDialogFragment owner) {
         this.owner = owner ;
    }

    @Override
	public void onClick(View v) {
		owner.dialog.cancel();
	}
}
