/*
 * Selects mode 2 on click: the half-step offset becomes the Double 0.0 and the seek bar is placed
 * at the matching position. The owner then highlights mode 2 with its thumb, the mode-2 intensity
 * item is set to 2, the switch icons are cleared and Integer 0 is stored in the on/off item.
 */
package cz.dratemex.ihcmarf.scenes;

import android.graphics.drawable.Drawable;
import android.view.View;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

class SetModeTwoClickListener implements View.OnClickListener {
    final DeviceActionItem state;
    final CircularSeekBar seekBar;
    final View view;
    final Drawable thumbModeTwo;
    final DeviceActionItem intensityModeTwo;
    final DeviceActionItem onOffState;
    final SceneDialog owner;

    SetModeTwoClickListener(SceneDialog sceneDialog, DeviceActionItem state, CircularSeekBar seekBar, View view, Drawable thumbModeTwo, DeviceActionItem intensityModeTwo, DeviceActionItem onOffState) {
        this.owner = sceneDialog;
        this.state = state;
        this.seekBar = seekBar;
        this.view = view;
        this.thumbModeTwo = thumbModeTwo;
        this.intensityModeTwo = intensityModeTwo;
        this.onOffState = onOffState;
    }

    @Override
    public void onClick(View view) {
        state.value = (double) 0;
        // 10 + 0.0 * 2 = 10 is the seek bar position that the half-step mapping reads back as
        // offset 0.0.
        seekBar.setProgress(10 + ((int) ((double) state.value * 2)));
        owner.updateModeHighlight(this.view, 2, thumbModeTwo, seekBar);
        intensityModeTwo.value = 2;
        owner.resetSwitchIcons(this.view);
        onOffState.value = 0;
    }
}
