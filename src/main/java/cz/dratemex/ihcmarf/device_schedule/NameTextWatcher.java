/*
 * Keeps the fragment's schedule name equal to the name field's whole text, which afterTextChanged
 * copies after every edit; the other two callbacks do nothing.
 */
package cz.dratemex.ihcmarf.device_schedule;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies each edit of the name field into schedule.name.
 */
class NameTextWatcher implements TextWatcher {
    final DeviceScheduleFragment owner;

    NameTextWatcher(DeviceScheduleFragment deviceScheduleFragment) {
        owner = deviceScheduleFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each call replaces the name outright, so clearing the field stores an empty string.
        owner.schedule.name = s.toString();
    }
}
