/*
 * Relays brightness seek bar movement into the dialog. Each progress change is pushed back into
 * the fragment's seek bar, stored in its brightness field and shown in its text view. Touch start
 * and stop are ignored.
 */
package cz.dratemex.ihcmarf.view;

class BrightnessSeekListener implements OnCircularSeekBarChangeListener {
	
	final WhiteDialogFragment fragment;
	
	BrightnessSeekListener(WhiteDialogFragment fragment) {
		this.fragment=fragment;
	}

	@Override
	public void onProgressChanged(CircularSeekBar seekBar, int progress,
			boolean fromUser) {
		fragment.brightnessSeek.setmProgress(progress);
        fragment.brightness = progress;
        fragment.brightnessText.setText(String.valueOf(progress));
	}

	@Override
	public void onStartTrackingTouch(CircularSeekBar seekBar) {
	
	}

	@Override
	public void onStopTrackingTouch(CircularSeekBar seekBar) {
	
	}
	
}
