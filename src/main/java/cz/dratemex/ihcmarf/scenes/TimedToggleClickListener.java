/*
 * Toggles the timed mode on click. Both branches copy the number picker's current seconds into the
 * value item, so the stored time is read again on every click. Switching the mode on also sets the
 * idle item to false and gives the idle button its outline background. Switching it off does not
 * touch idle.
 */
package cz.dratemex.ihcmarf.scenes;

import android.view.View;
import android.widget.Button;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.view.NumberPicker;

class TimedToggleClickListener implements View.OnClickListener {
    final DeviceActionItem valueState;
    final DeviceActionItem modeState;
    final NumberPicker numberPicker;
    final Button modeBtn;
    final DeviceActionItem idleState;
    final Button idleBtn;
    final SceneDialog owner;

    TimedToggleClickListener(SceneDialog sceneDialog, DeviceActionItem modeState, DeviceActionItem valueState, NumberPicker numberPicker, Button modeBtn, DeviceActionItem idleState, Button idleBtn) {
        this.owner = sceneDialog;
        this.modeState = modeState;
        this.valueState = valueState;
        this.numberPicker = numberPicker;
        this.modeBtn = modeBtn;
        this.idleState = idleState;
        this.idleBtn = idleBtn;
    }


    @Override
    public void onClick(View view) {
        // modeState must hold a Boolean here; the cast unboxes it to choose the branch.
        if ((boolean)modeState.value){
            modeState.value = false;
            valueState.value = numberPicker.getSeconds();
            modeBtn.setBackgroundResource(R.drawable.blue_button);
        }else{
            modeState.value = true;
            valueState.value = numberPicker.getSeconds();
            // The solid background marks the mode as on, and the outline background on the idle
            // button marks idle as off.
            modeBtn.setBackgroundResource(R.drawable.blue_solid_button);
            idleState.value = false;
            idleBtn.setBackgroundResource(R.drawable.blue_button);


        }
    }
}
