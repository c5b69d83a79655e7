/*
 * Selects mode 3 without the expanded drawable. It zeroes the numeric item, moves the seek bar,
 * highlights switch mode 3, stores 3 in the mode item, refreshes the mode icons and sets the reset
 * item to 0.
 */
package cz.dratemex.ihcmarf.scenes;

import android.view.View;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

class ModeThreeSimpleListener implements View.OnClickListener {

    final SceneDialog dialog;
    final DeviceActionItem mode;
    final DeviceActionItem property;
    final DeviceActionItem reset;
    final CircularSeekBar seekBar;
    final View switchView;

    ModeThreeSimpleListener(SceneDialog dialog, DeviceActionItem property, CircularSeekBar seekBar, View switchView, DeviceActionItem mode, DeviceActionItem reset)
    {
        this.dialog = dialog;
        this.property = property;
        this.seekBar = seekBar;
        this.switchView = switchView;
        this.mode = mode;
        this.reset = reset;
    }

    @Override
    public void onClick(View view)
    {
        property.value = Double.valueOf(0.0D);
        // The bar position is value * 2 + 10, so 0.0 gives 10.
        seekBar.setProgress((int)(((Double)property.value).doubleValue() * 2.0D) + 10);
        dialog.highlightSwitchMode(switchView, 3);
        mode.value = Integer.valueOf(3);
        dialog.resetModeIcons(switchView);
        reset.value = Integer.valueOf(0);
    }
}
