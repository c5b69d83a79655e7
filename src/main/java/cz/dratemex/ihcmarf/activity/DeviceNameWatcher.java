/*
 * Writes the name field's text into the fragment's shared Device after each edit, so save sees the
 * current label.
 */
package cz.dratemex.ihcmarf.activity;

import android.text.Editable;
import android.text.TextWatcher;

class DeviceNameWatcher implements TextWatcher {
    final DeviceAddFragment owner;

    DeviceNameWatcher(DeviceAddFragment deviceAddFragment) {
        owner = deviceAddFragment;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int
            count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // An emptied field leaves an empty label, which validateName rejects.
        owner.device.label = s.toString();
    }
}
