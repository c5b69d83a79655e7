/*
 * Copies the address field's text into the fragment's address after each edit, so save always
 * validates and sends the latest value.
 */
package cz.dratemex.ihcmarf.activity;

import android.text.Editable;
import android.text.TextWatcher;

class DeviceAddressWatcher implements TextWatcher {
    final DeviceAddFragment owner;

    DeviceAddressWatcher(DeviceAddFragment deviceAddFragment) {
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
        // Stored raw; hex checking happens only when saving.
        owner.address = s.toString();
    }
}
