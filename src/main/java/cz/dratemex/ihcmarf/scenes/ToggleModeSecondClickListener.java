/*
 * Toggles the second mode on click. Selecting it sets the idle and value items to false and gives
 * their buttons the outline background, so this mode is then the only one of the three that is
 * selected. Deselecting it sets only its own flag to false and restores its own button's outline
 * background.
 */
package cz.dratemex.ihcmarf.scenes;

import android.view.View;
import android.widget.RelativeLayout;

import cz.dratemex.ihc_marfpromo.R;

class ToggleModeSecondClickListener implements View.OnClickListener {
    final RelativeLayout modeSecondBtn;
    final DeviceActionItem modeSecondState;
    final DeviceActionItem idleState;
    final DeviceActionItem valueState;
    final RelativeLayout idleBtn;
    final RelativeLayout valueBtn;
    final SceneDialog owner;


    ToggleModeSecondClickListener(SceneDialog sceneDialog, DeviceActionItem modeSecondState, RelativeLayout modeSecondBtn, DeviceActionItem idleState, DeviceActionItem valueState, RelativeLayout idleBtn, RelativeLayout valueBtn) {
        this.owner = sceneDialog;
        this.modeSecondState = modeSecondState;
        this.modeSecondBtn = modeSecondBtn;
        this.idleState = idleState;
        this.valueState = valueState;
        this.idleBtn = idleBtn;
        this.valueBtn = valueBtn;
    }

    @Override
    public void onClick(View view) {
        // modeSecondState must hold a Boolean; the cast unboxes it, and its current value decides
        // which way the toggle goes.
        if ((boolean) modeSecondState.value) {
            modeSecondState.value = false;
            modeSecondBtn.setBackgroundResource(R.drawable.blue_button);
        } else {
            modeSecondState.value = true;
            idleState.value = false;
            valueState.value = false;
            // The solid background marks the second mode as selected, and the outline background
            // marks idle and value as cleared.
            modeSecondBtn.setBackgroundResource(R.drawable.blue_solid_button);
            idleBtn.setBackgroundResource(R.drawable.blue_button);
            valueBtn.setBackgroundResource(R.drawable.blue_button);
        }
    }
}
