/*
 * Turns circular seek bar progress into a percentage in steps of ten, showing it and storing it on
 * the scene action item on every change; fromUser is ignored.
 */
package cz.dratemex.ihcmarf.scenes;

import android.widget.TextView;

import cz.dratemex.ihcmarf.view.CircularSeekBar;
import cz.dratemex.ihcmarf.view.OnCircularSeekBarChangeListener;

class PercentSeekListener implements OnCircularSeekBarChangeListener {
    final SceneDialog owner;
    final TextView valueView;
    final DeviceActionItem percentValue;

    PercentSeekListener(SceneDialog owner, TextView valueView, DeviceActionItem percentValue) {
        this.owner = owner;
        this.valueView = valueView;
        this.percentValue = percentValue;
    }

    @Override
    public void onProgressChanged(final CircularSeekBar seekBar, final int progress, final boolean fromUser) {
        // Progress 7 shows "70" and stores the Integer 70.
        valueView.setText((progress * 10) + "");
        percentValue.value = progress * 10;
    }

    @Override
    public void onStopTrackingTouch(final CircularSeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(final CircularSeekBar seekBar) {
    }
}
