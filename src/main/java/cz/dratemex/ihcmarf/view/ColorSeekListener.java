/*
 * Keeps the color picker in step with its hue bar: each progress change is converted by
 * positionToColor into the fragment's selectedColor, which onDestroy later reports, and the bar's
 * thumb drawable is tinted to that color in place.
 */
package cz.dratemex.ihcmarf.view;

import android.graphics.drawable.GradientDrawable;

class ColorSeekListener implements OnCircularSeekBarChangeListener {
    final ColorPickerDialogFragment owner;

    ColorSeekListener(ColorPickerDialogFragment owner) {

        this.owner = owner;
    }

    @Override
	public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {

		owner.selectedColor = owner.positionToColor(progress);
		owner.rgbThumb = owner.rgbSeekBar.getmThumb();
		((GradientDrawable) owner.rgbThumb).setColor(owner.selectedColor);
	}

	@Override
	public void onStartTrackingTouch(CircularSeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(CircularSeekBar seekBar) {
	}
}
