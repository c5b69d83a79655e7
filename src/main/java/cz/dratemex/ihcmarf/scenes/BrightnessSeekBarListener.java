/*
 * Turns a circular seek bar's 0–100 position into a brightness value inside the device's
 * brightness parameter range, snapped to that parameter's step. On each progress change it whitens
 * the thumb and reads min, max and step from the owner's device. It then stores the snapped value
 * in the shared brightness item and moves the bar to the snapped position, while the label keeps
 * the raw progress.
 */
package cz.dratemex.ihcmarf.scenes;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import cz.dratemex.ihcmarf.model.DeviceCommand;
import cz.dratemex.ihcmarf.model.Parameter;
import cz.dratemex.ihcmarf.view.CircularSeekBar;
import cz.dratemex.ihcmarf.view.OnCircularSeekBarChangeListener;

class BrightnessSeekBarListener implements OnCircularSeekBarChangeListener {
    final CircularSeekBar seekBar;
    final Drawable thumb;
    final DeviceActionItem brightnessState;
    final TextView brightnessTV;
    final SceneDialog owner;

    BrightnessSeekBarListener(SceneDialog sceneDialog, Drawable thumb, CircularSeekBar seekBar, DeviceActionItem brightnessState, TextView brightnessTV) {
        this.owner = sceneDialog;
        this.thumb = thumb;
        this.seekBar = seekBar;
        this.brightnessState = brightnessState;
        this.brightnessTV = brightnessTV;
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
        if (thumb instanceof GradientDrawable) {
            GradientDrawable mShape = (GradientDrawable) thumb;
            mShape.setColor(Color.WHITE);
        }
        this.seekBar.setmThumb(thumb);

        Parameter actualBrightness = owner.device.getActionByParam(DeviceCommand.brightness);
        int actualMax = actualBrightness.intMax;
        int actualMin = actualBrightness.intMin;
        // snap the requested value down to a multiple of the parameter's step
        double pozadovana = Math.round((actualMax - actualMin) * (((double) progress) / 100));
        // Example with min 0, max 255, step 5 and progress 50: the scaled value is round(127.5) =
        // 128, the remainder 3 is dropped, and 125 is left.
        int preupravena = (int) (pozadovana - (pozadovana % actualBrightness.intStep));
        // The item holds the absolute value, so the minimum is added back: 125 + 0 = 125.
        brightnessState.value = preupravena + actualMin;
        // The snapped offset is turned back into percent and truncated, so 125 / 255 * 100 = 49.01
        // becomes 49.
        int wantedSeekBarValue = (int) ((((double) preupravena / (actualMax - actualMin)) * 100));
        this.seekBar.setmProgress(wantedSeekBarValue);
        // The label shows the raw progress (50 in the example), not the snapped bar position or
        // the stored value.
        brightnessTV.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {

    }
}
