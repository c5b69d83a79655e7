/*
 * Keeps the two page indicator images in step with the vertical pager's scroll-state callback. The
 * "smart" dot is turned on for the value 0 and the "classic" dot for 1, and each is turned off
 * otherwise. The scroll and page-selected callbacks do nothing.
 */
package cz.dratemex.ihcmarf.activity;

import android.widget.ImageView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.view.OnVerticalPageChangeListener;

class ModeTabListener implements OnVerticalPageChangeListener {

	final IrControllerActivity activity;

	ModeTabListener(final IrControllerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int position) {
		// Both images are set on every call, so any other value, such as 2, turns both dots off.
		if (position == 0) {
			ImageView img = (ImageView) activity.findViewById(R.id.smart);
			img.setImageResource(R.drawable.tecky_stranky_on);
		} else {
			ImageView img = (ImageView) activity.findViewById(R.id.smart);
			img.setImageResource(R.drawable.tecky_stranky_off);
		}
		if (position == 1) {
			ImageView img = (ImageView) activity.findViewById(R.id.classic);
			img.setImageResource(R.drawable.tecky_stranky_on);
		} else {
			ImageView img = (ImageView) activity.findViewById(R.id.classic);
			img.setImageResource(R.drawable.tecky_stranky_off);
		}
	}
}
