/*
 * Toggles the alternative timed mode on click. In either direction it copies the number picker's
 * seconds into the value item at the moment of the click. Turning the mode on also clears the idle
 * item and gives the idle button its outline background, so idle and this mode are not selected
 * together. Turning it off leaves idle as it is.
 */
package cz.dratemex.ihcmarf.scenes;

import android.view.View;
import android.widget.Button;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.view.NumberPicker;

class TimedToggleAltClickListener implements View.OnClickListener {
    final DeviceActionItem valueState;
    final DeviceActionItem modeAltState;
    final NumberPicker numberPicker;
    final Button modeAltBtn;
    final DeviceActionItem idleState;
    final Button idleBtn;
    final SceneDialog owner;

    TimedToggleAltClickListener(SceneDialog sceneDialog, DeviceActionItem modeAltState, DeviceActionItem valueState, NumberPicker numberPicker, Button modeAltBtn, DeviceActionItem idleState, Button idleBtn) {
        this.owner = sceneDialog;
        this.modeAltState = modeAltState;
        this.valueState = valueState;
        this.numberPicker = numberPicker;
        this.modeAltBtn = modeAltBtn;
        this.idleState = idleState;
        this.idleBtn = idleBtn;
    }


    @Override
    public void onClick(View view) {
        // modeAltState must hold a Boolean; its current value decides which way the toggle goes.
        if ((boolean)modeAltState.value){
            modeAltState.value = false;
            valueState.value = numberPicker.getSeconds();
            modeAltBtn.setBackgroundResource(R.drawable.blue_button);
        }else{
            modeAltState.value = true;
            valueState.value = numberPicker.getSeconds();
            // The solid background is applied when the mode turns on and the outline background
            // when it turns off.
            modeAltBtn.setBackgroundResource(R.drawable.blue_solid_button);
            idleState.value = false;
            idleBtn.setBackgroundResource(R.drawable.blue_button);


        }
    }
}
