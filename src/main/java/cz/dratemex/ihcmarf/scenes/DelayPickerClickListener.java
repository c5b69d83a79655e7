/*
 * Records a delayed-on choice for a scene action. Each click flips the on flag, stores the
 * picker's seconds and repaints the buttons, so on and off are never shown as selected together.
 */
package cz.dratemex.ihcmarf.scenes;

import android.view.View;
import android.widget.Button;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.view.NumberPicker;

class DelayPickerClickListener implements View.OnClickListener {
    final SceneDialog owner;
    final DeviceActionItem onState;
    final DeviceActionItem delayValue;
    final NumberPicker secondsPicker;
    final Button onButton;
    final DeviceActionItem offState;
    final Button offButton;

    DelayPickerClickListener(SceneDialog owner, DeviceActionItem onState, DeviceActionItem delayValue, NumberPicker secondsPicker, Button onButton, DeviceActionItem offState, Button offButton) {
        this.owner = owner;
        this.onState = onState;
        this.delayValue = delayValue;
        this.secondsPicker = secondsPicker;
        this.onButton = onButton;
        this.offState = offState;
        this.offButton = offButton;
    }

    @Override
    public void onClick(final View v) {
        // Switching on also clears offState and greys offButton. Switching off leaves offState and
        // offButton as they are.
        if (((Boolean) onState.value)) {
            onState.value = false;
            // Seconds are stored in both branches, so delayValue always holds the picker's latest
            // reading.
            delayValue.value = secondsPicker.getSeconds();
            onButton.setBackgroundResource(R.drawable.blue_button);
        } else {
            onState.value = true;
            offState.value = false;
            delayValue.value = secondsPicker.getSeconds();
            onButton.setBackgroundResource(R.drawable.blue_solid_button);
            offButton.setBackgroundResource(R.drawable.blue_button);
        }
    }
}
