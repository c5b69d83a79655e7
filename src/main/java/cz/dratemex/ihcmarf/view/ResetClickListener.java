/*
 * Restores the device picker's starting selection and closes it. The current list is emptied in
 * place, the field is pointed at originalDevices, and the dialog is cancelled.
 */
package cz.dratemex.ihcmarf.view;

import android.view.View;

class ResetClickListener implements View.OnClickListener {

    final DevicePickerDialogFragment owner;

    ResetClickListener(DevicePickerDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.devices.clear();
        owner.devices = owner.originalDevices;
        owner.dialog.cancel();
    }
}
