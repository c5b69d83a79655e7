/*
 * Toggles the alternative mode on click. Switching it on sets the idle and value items to false
 * and gives their buttons the outline background, which leaves this mode as the only one of the
 * three selected. Switching it off clears only its own flag and button.
 */
package cz.dratemex.ihcmarf.scenes;

import android.view.View;
import android.widget.RelativeLayout;

import cz.dratemex.ihc_marfpromo.R;

class ToggleModeAltClickListener implements View.OnClickListener {
    final RelativeLayout modeAltBtn;
    final DeviceActionItem modeAltState;
    final DeviceActionItem idleState;
    final DeviceActionItem valueState;
    final RelativeLayout idleBtn;
    final RelativeLayout valueBtn;
    final SceneDialog owner;

    ToggleModeAltClickListener(SceneDialog sceneDialog, DeviceActionItem modeAltState, RelativeLayout modeAltBtn, DeviceActionItem idleState, DeviceActionItem valueState, RelativeLayout idleBtn, RelativeLayout valueBtn) {
        this.owner = sceneDialog;
        this.modeAltState = modeAltState;
        this.modeAltBtn = modeAltBtn;
        this.idleState = idleState;
        this.valueState = valueState;
        this.idleBtn = idleBtn;
        this.valueBtn = valueBtn;
    }

    @Override
    public void onClick(View view) {
        // The flag must hold a Boolean; the cast unboxes it, and its current value decides which
        // way the toggle goes.
        if ((boolean) modeAltState.value) {
            modeAltState.value = false;
            modeAltBtn.setBackgroundResource(R.drawable.blue_button);
        } else {
            modeAltState.value = true;
            idleState.value = false;
            valueState.value = false;
            // The solid background marks the selected option, and the outline background marks the
            // two that were just cleared.
            modeAltBtn.setBackgroundResource(R.drawable.blue_solid_button);
            idleBtn.setBackgroundResource(R.drawable.blue_button);
            valueBtn.setBackgroundResource(R.drawable.blue_button);
        }
    }
}
