/*
 * Toggles the main mode on click. Turning it on sets the idle and value items to false and
 * restyles their buttons with the outline background, so after that click this mode is the only
 * one of the three selected. Turning it off changes only its own flag and button.
 */
package cz.dratemex.ihcmarf.scenes;

import android.view.View;
import android.widget.RelativeLayout;

import cz.dratemex.ihc_marfpromo.R;

class ToggleModeClickListener implements View.OnClickListener {
    final RelativeLayout modeBtn;
    final DeviceActionItem modeState;
    final DeviceActionItem idleState;
    final DeviceActionItem valueState;
    final RelativeLayout idleBtn;
    final RelativeLayout valueBtn;
    final SceneDialog owner;

    ToggleModeClickListener(SceneDialog sceneDialog, DeviceActionItem modeState, RelativeLayout modeBtn, DeviceActionItem idleState, DeviceActionItem valueState, RelativeLayout idleBtn, RelativeLayout valueBtn) {
        this.owner = sceneDialog;
        this.modeState = modeState;
        this.modeBtn = modeBtn;
        this.idleState = idleState;
        this.valueState = valueState;
        this.idleBtn = idleBtn;
        this.valueBtn = valueBtn;
    }

    @Override
    public void onClick(View view) {
        // modeState must hold a Boolean, because the cast unboxes it to pick the branch.
        if ((boolean) modeState.value) {
            modeState.value = false;
            modeBtn.setBackgroundResource(R.drawable.blue_button);
        } else {
            modeState.value = true;
            idleState.value = false;
            valueState.value = false;
            // The solid background shows the selected mode, and the outline background shows the
            // idle and value options as cleared.
            modeBtn.setBackgroundResource(R.drawable.blue_solid_button);
            idleBtn.setBackgroundResource(R.drawable.blue_button);
            valueBtn.setBackgroundResource(R.drawable.blue_button);
        }
    }
}
