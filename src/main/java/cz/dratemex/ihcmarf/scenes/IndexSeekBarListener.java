/*
 * Stores a circular seek bar's position as an integer index in the shared index item and tints the
 * thumb with the owner's colour for that index.
 */
package cz.dratemex.ihcmarf.scenes;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import cz.dratemex.ihcmarf.view.CircularSeekBar;
import cz.dratemex.ihcmarf.view.OnCircularSeekBarChangeListener;

class IndexSeekBarListener implements OnCircularSeekBarChangeListener {
    final CircularSeekBar seekBar;
    final Drawable thumb;
    final DeviceActionItem indexState;
    final SceneDialog owner;

    IndexSeekBarListener(SceneDialog sceneDialog, DeviceActionItem indexState, Drawable thumb, CircularSeekBar seekBar) {
        this.owner = sceneDialog;
        this.indexState = indexState;
        this.thumb = thumb;
        this.seekBar = seekBar;
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
        // The progress is stored unchanged, so the index takes whatever range the seek bar
        // reports.
        indexState.value = (int) progress;
        if (thumb instanceof GradientDrawable) {
            GradientDrawable mShape = (GradientDrawable) thumb;
            // The colour is read back from the item that was just written, so the thumb tint
            // always matches the stored index.
            mShape.setColor(owner.colorForProgress((int)indexState.value));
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
