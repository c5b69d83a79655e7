/*
 * Updates a brightness dialog while its circular bar moves. Every progress change tints the thumb
 * white, stores the raw progress in the fragment's brightness field, and displays it multiplied by
 * ten, so progress 7 is shown as 70.
 */
package cz.dratemex.ihcmarf.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

class PercentSeekListener implements OnCircularSeekBarChangeListener {
    final BrightnessDialogFragment owner;

    PercentSeekListener(BrightnessDialogFragment owner) {

        this.owner = owner;
    }

    @Override
	public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {

		owner.thumb = owner.seekBar.getmThumb();
		if (owner.thumb instanceof GradientDrawable) {
			((GradientDrawable) owner.thumb).setColor(Color.WHITE);
		}
		owner.seekBar.setmThumb(owner.thumb);

		owner.seekBar.setmProgress(progress);
		owner.brightness = progress;
		owner.brightnessText.setText(String.valueOf(progress*10));

	}

	@Override
	public void onStartTrackingTouch(CircularSeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(CircularSeekBar seekBar) {
	}
}
