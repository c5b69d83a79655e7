/*
 * Keeps the dialog's white state in step with its white seek bar. Each progress change recomputes
 * whiteColor with colorForWhite(), stores white as progress plus 10 and tints the bar's thumb to
 * match.
 */
package cz.dratemex.ihcmarf.view;

import android.graphics.drawable.GradientDrawable;

class WhiteSeekListener implements OnCircularSeekBarChangeListener {
	final WhiteDialogFragment fragment;
	
	WhiteSeekListener(WhiteDialogFragment fragment) {
		this.fragment=fragment;
	}
	
	@Override
	public void onProgressChanged(CircularSeekBar seekBar, int progress,
			boolean fromUser) {
		fragment.whiteColor = fragment.colorForWhite(progress);
        fragment.white = progress+10;
        fragment.whiteThumb = fragment.whiteSeek.getmThumb();
        // Only a GradientDrawable thumb can be tinted; the thumb is set back on the bar either
        // way.
        if(fragment.whiteThumb instanceof GradientDrawable) {
        	((GradientDrawable)fragment.whiteThumb).setColor(fragment.whiteColor);
        }
        
        fragment.whiteSeek.setmThumb(fragment.whiteThumb);
	}

	@Override
	public void onStartTrackingTouch(CircularSeekBar seekBar) {
	
	}

	@Override
	public void onStopTrackingTouch(CircularSeekBar seekBar) {
	
	}

}
