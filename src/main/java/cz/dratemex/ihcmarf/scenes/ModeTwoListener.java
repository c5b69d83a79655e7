/*
 * Selects mode 2 in the scene dialog. It zeroes the numeric item and moves the seek bar to match,
 * highlights switch mode 2, stores 2 in the mode item, refreshes the mode icons and sets the reset
 * item to 0.
 */
package cz.dratemex.ihcmarf.scenes;

import android.view.View;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

class ModeTwoListener implements  View.OnClickListener {

    final SceneDialog dialog;
    final DeviceActionItem mode;
    final DeviceActionItem property;
    final DeviceActionItem reset;
    final CircularSeekBar seekBar;
    final View switchView;

    ModeTwoListener(SceneDialog dialog, DeviceActionItem property, CircularSeekBar seekBar, View switchView, DeviceActionItem mode, DeviceActionItem reset)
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
        // The bar position is value * 2 + 10, so the 0.0 stored above gives 10.
        seekBar.setProgress((int)(((Double)property.value).doubleValue() * 2.0D) + 10);
        dialog.highlightSwitchMode(switchView, 2);
        mode.value = Integer.valueOf(2);
        dialog.resetModeIcons(switchView);
        reset.value = Integer.valueOf(0);
    }
}
