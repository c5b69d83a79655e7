package cz.dratemex.ihcmarf.scenes;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.DeviceCommand;
import cz.dratemex.ihcmarf.model.Parameter;
import cz.dratemex.ihcmarf.view.CircularSeekBar;
import cz.dratemex.ihcmarf.view.OnCircularSeekBarChangeListener;

/**
 * Maps seek progress (0–100) onto the brightness parameter's range and step, and snaps the bar to
 * the stored value.
 */
class BrightnessSeekListener implements OnCircularSeekBarChangeListener {
    final SceneDialog owner;
    final DeviceActionItem state;
    final View view;
    final Drawable thumbDrawable;
    final CircularSeekBar seekBar;
    final DeviceActionItem value;
    final TextView label;

    BrightnessSeekListener(SceneDialog owner,
                           DeviceActionItem state,
                           View view,
                           Drawable thumbDrawable,
                           CircularSeekBar seekBar,
                           DeviceActionItem value,
                           TextView label
    ) {
        this.owner = owner;
        this.state = state;
        this.view = view;
        this.thumbDrawable = thumbDrawable;
        this.seekBar = seekBar;
        this.value = value;
        this.label = label;
    }

    @Override
    public void onProgressChanged(final CircularSeekBar seekBar, final int progress, final boolean fromUser) {
        // Turn off
        if ((Boolean) state.value) {
            state.value = false;
            owner.setBackgroundFor(view, R.id.circusScene, R.drawable.blue_button);
        }

        // Change color
        if (thumbDrawable instanceof GradientDrawable) {
            ((GradientDrawable)thumbDrawable).setColor(Color.WHITE);
        }
        this.seekBar.setmThumb(thumbDrawable);

        // Change brightness
        final Parameter parameter = owner.device.getActionByParam(DeviceCommand.brightness);
        // The range width is scaled, rounded and cut down to a multiple of intStep. With min 0,
        // max 255, step 5 and progress 50: 127.5 rounds to 128, which becomes 125. The bar is then
        // set back to 125/255, which is 49. intMin is then added, so the stored value runs from
        // intMin to intMax.
        double progressDouble = progress / 100.0;
        double valueDouble = Math.round((parameter.intMax - parameter.intMin) * progressDouble);
        // An intStep of 0 makes the remainder NaN and newValue 0; equal intMax and intMin also end
        // at 0.
        int newValue = (int) (valueDouble - (valueDouble % parameter.intStep));
        value.value = newValue + parameter.intMin;
        progressDouble = newValue / (double) (parameter.intMax - parameter.intMin);
        newValue = (int) (progressDouble * 100.0);
        // The label below shows the raw progress (50 in the example), not the snapped bar position
        // (49).
        this.seekBar.setmProgress(newValue);
        // Set text
        label.setText(String.valueOf(progress));
    }

    @Override
    public void onStopTrackingTouch(final CircularSeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(final CircularSeekBar seekBar) {
    }
}
