/*
 * Maps a circular seek bar's position to a colour through the owner's rgbForLevel and splits that
 * colour into the shared red, green and blue items. If the circus option is on, moving the bar
 * first switches it off and gives its button the outline background, so a hand-picked colour
 * replaces the circus scene. The thumb is then tinted with the chosen colour and set back on the
 * seek bar.
 */
package cz.dratemex.ihcmarf.scenes;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;
import cz.dratemex.ihcmarf.view.OnCircularSeekBarChangeListener;

class ColorSeekBarListener implements OnCircularSeekBarChangeListener {
    final CircularSeekBar seekBar;
    final Drawable thumb;
    final DeviceActionItem redState;
    final DeviceActionItem greenState;
    final DeviceActionItem blueState;
    final DeviceActionItem circusState;
    final View view;
    final SceneDialog owner;

    ColorSeekBarListener(SceneDialog sceneDialog,DeviceActionItem circusState, View view, DeviceActionItem redState, DeviceActionItem greenState, DeviceActionItem blueState, Drawable thumb, CircularSeekBar seekBar) {
        this.owner = sceneDialog;
        this.circusState = circusState;
        this.view = view;
        this.redState = redState;
        this.greenState = greenState;
        this.blueState = blueState;
        this.thumb = thumb;
        this.seekBar = seekBar;

    }

    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
        // circusState must hold a Boolean here, because the cast unboxes it to choose the branch.
        if ((boolean) circusState.value) {
            circusState.value = false;
            owner.setBackgroundFor(view, R.id.circusScene, R.drawable.blue_button);
        }
        // rgbForLevel gets the same progress for each channel and for the thumb, so the stored
        // channels and the thumb tint come from one input.
        redState.value = Color.red(owner.rgbForLevel(progress));
        greenState.value = Color.green(owner.rgbForLevel(progress));
        blueState.value = Color.blue(owner.rgbForLevel(progress));
        if (thumb instanceof GradientDrawable) {
            GradientDrawable mShape = (GradientDrawable) thumb;
            mShape.setColor(owner.rgbForLevel(progress));
        }
        seekBar.setmThumb(thumb);
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {

    }
}
