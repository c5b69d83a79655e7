/*
 * Listener for the colour picker's brightness arc. Each progress change writes the value into its
 * owner ColorPickerDialogFragment: the arc's progress, selectedBrightness and the label text.
 * Start and stop of tracking are ignored. The owner's fields must already be set up before the
 * first callback.
 */
package cz.dratemex.ihcmarf.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

class RgbBrightnessSeekListener implements OnCircularSeekBarChangeListener {

    /**
     * Package-private fragment whose fields this listener reads and writes directly.
     */
    final ColorPickerDialogFragment owner;

    RgbBrightnessSeekListener(ColorPickerDialogFragment owner) {

        this.owner = owner;
    }

    @Override
	public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {

		// The thumb is set back to white on each change, the same way it is first set up in the
		// fragment.
		owner.brightnessThumb = owner.brightnessSeekBar.getmThumb();
		if (owner.brightnessThumb instanceof GradientDrawable) {
			((GradientDrawable) owner.brightnessThumb).setColor(Color.WHITE);
		}
		owner.brightnessSeekBar.setmThumb(owner.brightnessThumb);

		// Progress runs from 0 to 100 because the fragment sets the maximum to 100. The label
		// shows it unscaled.
		owner.brightnessSeekBar.setmProgress(progress);
		// The brightness is stored unscaled. For example, an arc at 40 stores 40 and shows "40".
		owner.selectedBrightness = progress;
		owner.brightnessValue.setText(String.valueOf(progress));
	}

	@Override
	public void onStartTrackingTouch(CircularSeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(CircularSeekBar seekBar) {
	}
}
