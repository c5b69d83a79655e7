/*
 * Maps a circular seek bar to a half-step offset starting at -5.0 and writes it to both a label
 * and the shared half-step item. Moving the bar also cancels any chosen mode through the owner's
 * reset methods and whitens the thumb.
 */
package cz.dratemex.ihcmarf.scenes;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import cz.dratemex.ihcmarf.view.CircularSeekBar;
import cz.dratemex.ihcmarf.view.OnCircularSeekBarChangeListener;

class HalfStepSeekBarListener implements OnCircularSeekBarChangeListener {
    final CircularSeekBar seekBar;
    final Drawable thumb;
    final DeviceActionItem halfStepState;
    final TextView halfStepTV;
    final View view;
    final SceneDialog owner;

    HalfStepSeekBarListener(SceneDialog sceneDialog, TextView halfStepTV, DeviceActionItem halfStepState, View view, Drawable thumb, CircularSeekBar seekBar) {
        this.owner = sceneDialog;
        this.halfStepTV = halfStepTV;
        this.halfStepState = halfStepState;
        this.view = view;
        this.thumb = thumb;
        this.seekBar = seekBar;
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
        // Each step of progress is 0.5: progress 0 gives -5.0, 10 gives 0.0 and 20 gives 5.0. The
        // label shows the double's text, such as 0.0.
        halfStepTV.setText(String.valueOf(progress * 0.5 - 5.0));
        // The stored value is a Double, the same type the mode listeners write when they reset the
        // offset to 0.0.
        halfStepState.value = progress * 0.5 - 5.0;
        // A manual offset leaves no mode lit: the mode and switch icons go off and the thumb
        // turns white, as for mode 0.
        owner.resetModeIcons(view);
        owner.resetSwitchIcons(view);
        if (thumb instanceof GradientDrawable) {
            GradientDrawable mShape = (GradientDrawable) thumb;
            mShape.setColor(Color.WHITE);
        }
        this.seekBar.setmThumb(thumb);
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {

    }
}
