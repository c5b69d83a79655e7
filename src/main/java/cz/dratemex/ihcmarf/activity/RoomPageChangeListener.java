/*
 * Holds the views that change when the room pager's page changes: the title, the neighbour labels
 * and the dot row. On each selected page it reads the room labels from RoomMainActivity.rooms
 * again, turns one dot on and the rest off, and adds all dots back to slideDots.
 */
package cz.dratemex.ihcmarf.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.Room;

import java.util.Iterator;
import java.util.List;

/**
 * Keeps the title, dot row and neighbour labels in step with the pager. Only a_ does any work.
 */
class RoomPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener
{
	final RoomMainActivity activity;
	final TextView titleText;
	/**
	 * Dot ImageViews, each tagged with an Integer page index; only the dot whose tag equals the
	 * selected position is lit.
	 */
	final List dots;
	final LinearLayout.LayoutParams dotParams;
	final TextView prevText;
	final TextView nextText;
	
	RoomPageChangeListener(final RoomMainActivity r, final TextView active, final List dotViews, LinearLayout.LayoutParams params, final TextView prev, final TextView next) {
		super();
		this.activity = r;
		this.titleText = active;
		this.dots = dotViews;
		this.dotParams = params;
		this.prevText = prev;
		this.nextText = next;
	}
	
	@Override
	public void onPageScrollStateChanged(final int state) {
	}
	
	@Override
	public void onPageScrolled(final int position, final float offset, final int offsetPixels) {
	}
	
	/**
	 * Clears the row and re-adds every dot at index 0 in list order, which restores page order.
	 * The tag check relies on autoboxing position to Integer.
	 */
	@Override
	public void onPageSelected(final int position) {
		// Labels are upper-cased for display; position must be a valid index into rooms.
		this.titleText.setText(((Room)this.activity.rooms.get(position)).label.toUpperCase());
		// The row is emptied first because addView fails for a view that still has a parent.
		this.activity.slideDots.removeAllViews();
		final Iterator iterator = this.dots.iterator();
		while (iterator.hasNext()) {
			final ImageView dot = (ImageView)iterator.next();
			if (dot.getTag().equals(position)) {
				dot.setImageResource(R.drawable.tecky_stranky_on);
			}
			else {
				dot.setImageResource(R.drawable.tecky_stranky_off);
			}
			this.activity.slideDots.addView(dot, 0, this.dotParams);
		}
		// At either end of the list, the matching neighbour label is blanked.
		if (position > 0) {
			this.prevText.setText(((Room)this.activity.rooms.get(position - 1)).label.toUpperCase());
		}
		else {
			this.prevText.setText("");
		}
		// With three rooms, position 2 fails 2 < 2, so the next label is blanked; at position 0
		// the previous label is blanked instead.
		if (position < this.activity.rooms.size() - 1) {
			this.nextText.setText(((Room)this.activity.rooms.get(position + 1)).label.toUpperCase());
		}
		else {
			this.nextText.setText("");
		}
	}
}
