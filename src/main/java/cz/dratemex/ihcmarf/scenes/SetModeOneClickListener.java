/*
 * Selects mode 1 on click: the half-step offset is reset to 0.0 and the seek bar moves to match.
 * The owner then highlights mode 1 with its thumb, the mode-1 intensity item is set to 1, the
 * switch icons are cleared and Integer 0 goes into the on/off item.
 */
package cz.dratemex.ihcmarf.scenes;

import android.graphics.drawable.Drawable;
import android.view.View;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

class SetModeOneClickListener implements View.OnClickListener {
    final DeviceActionItem state;
    final CircularSeekBar seekBar;
    final View view;
    final Drawable thumbModeOne;
    final DeviceActionItem intensityModeOne;
    final DeviceActionItem onOffState;
    final SceneDialog owner;

    SetModeOneClickListener(SceneDialog sceneDialog, DeviceActionItem state, CircularSeekBar seekBar, View view, Drawable thumbModeOne, DeviceActionItem intensityModeOne, DeviceActionItem onOffState) {
        this.owner = sceneDialog;
        this.state = state;
        this.seekBar = seekBar;
        this.view = view;
        this.thumbModeOne = thumbModeOne;
        this.intensityModeOne = intensityModeOne;
        this.onOffState = onOffState;
    }

    @Override
    public void onClick(View view) {
        state.value = (double) 0;
        // Progress is 10 + offset * 2, the inverse of the half-step mapping, so offset 0.0 gives
        // progress 10.
        seekBar.setProgress(10 + ((int) ((double) state.value * 2)));
        owner.updateModeHighlight(this.view, 1, thumbModeOne, seekBar);
        intensityModeOne.value = 1;
        owner.resetSwitchIcons(this.view);
        onOffState.value = 0;
    }
}
