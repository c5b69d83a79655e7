/*
 * Puts a device into mode 4 from the scene dialog. It zeroes the numeric item and moves the
 * circular seek bar to match, has the dialog highlight mode 4 using the given expanded drawable,
 * stores 4 in the mode item, refreshes the switch icons and clears the reset item to 0.
 */
package cz.dratemex.ihcmarf.scenes;

import android.graphics.drawable.Drawable;
import android.view.View;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

class ModeFourListener implements  View.OnClickListener {

    final SceneDialog dialog;
    final Drawable blue_solid_button_expand;
    final DeviceActionItem mode;
    final DeviceActionItem property;
    final DeviceActionItem reset;
    final CircularSeekBar seekBar;
    final View switchView;

    ModeFourListener(SceneDialog dialog, DeviceActionItem property, CircularSeekBar seekBar, View switchView, Drawable blue_solid_button_expand, DeviceActionItem mode, DeviceActionItem reset)
    {
        this.dialog = dialog;
        this.property = property;
        this.seekBar = seekBar;
        this.switchView = switchView;
        this.blue_solid_button_expand = blue_solid_button_expand;
        this.mode = mode;
        this.reset = reset;
    }

    @Override
    public void onClick(View view)
    {
        property.value = Double.valueOf(0.0D);
        // The bar position is value * 2 + 10, so the 0.0 just stored puts the bar at 10.
        seekBar.setProgress((int)(((Double)property.value).doubleValue() * 2.0D) + 10);
        dialog.updateModeHighlight(switchView, 4, blue_solid_button_expand, seekBar);
        mode.value = Integer.valueOf(4);
        dialog.resetSwitchIcons(switchView);
        reset.value = Integer.valueOf(0);
    }
}
