/*
 * Toggles a timer action from a scene dialog. The running flag is kept on the SceneDialog, not
 * here, and each click flips it, sets the action value and repaints the button.
 */
package cz.dratemex.ihcmarf.scenes;

import android.view.View;
import android.widget.Button;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.view.NumberPicker;

class ToggleOnOffClickListener implements View.OnClickListener {
    final SceneDialog owner;
    final DeviceActionItem value;
    final Button button;
    final NumberPicker secondsPicker;

    ToggleOnOffClickListener(SceneDialog owner, DeviceActionItem value, Button button, NumberPicker secondsPicker) {
        this.owner = owner;
        this.value = value;
        this.button = button;
        this.secondsPicker = secondsPicker;
    }

    @Override
    public void onClick(final View v) {
        if (owner.timerRunning) {
            owner.timerRunning = false;
            value.value = 0;
            button.setBackgroundResource(R.drawable.blue_button);
        } else {
            owner.timerRunning = true;
            // Starting copies the picker's current seconds; stopping stores 0, not null.
            value.value = secondsPicker.getSeconds();
            button.setBackgroundResource(R.drawable.blue_solid_button);
        }
    }
}
