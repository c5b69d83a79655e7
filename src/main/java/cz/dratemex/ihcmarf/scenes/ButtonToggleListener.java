/*
 * Handles a click on one of two paired toggle buttons. Each click flips this button's Boolean item
 * and copies the picker's current seconds into a shared seconds item. Switching this button on
 * also sets the paired item to false and restyles both buttons, so a click here never leaves both
 * on.
 */
package cz.dratemex.ihcmarf.scenes;

import android.view.View;
import android.widget.Button;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.view.NumberPicker;

class ButtonToggleListener implements  View.OnClickListener {
    final SceneDialog dialog;
    final Button button;
    final DeviceActionItem flag;
    final NumberPicker numberPicker;
    final Button otherButton;
    final DeviceActionItem otherFlag;
    final DeviceActionItem secondsProperty;

    ButtonToggleListener(SceneDialog dialog, DeviceActionItem flag, DeviceActionItem secondsProperty, NumberPicker numberPicker, Button button, DeviceActionItem otherFlag, Button otherButton)
    {
        this.dialog = dialog;
        this.flag = flag;
        this.secondsProperty = secondsProperty;
        this.numberPicker = numberPicker;
        this.button = button;
        this.otherFlag = otherFlag;
        this.otherButton = otherButton;
    }

    @Override
    public void onClick(View view) {
        // flag.value must hold a Boolean: another type throws ClassCastException, and null throws
        // NullPointerException on unboxing.
        if ((Boolean) flag.value) {
            flag.value = Boolean.valueOf(false);
            // The seconds are saved on both branches, so switching off still records the picker's
            // current value.
            secondsProperty.value = Integer.valueOf(numberPicker.getSeconds());
            button.setBackgroundResource(R.drawable.blue_button);
        } else {
            flag.value = Boolean.valueOf(true);
            // Only the partner's item and background change here; the partner's own listener is
            // not involved.
            otherFlag.value = Boolean.valueOf(false);
            secondsProperty.value = Integer.valueOf(numberPicker.getSeconds());
            button.setBackgroundResource(R.drawable.blue_solid_button);
            otherButton.setBackgroundResource(R.drawable.blue_button);
        }
    }
}
