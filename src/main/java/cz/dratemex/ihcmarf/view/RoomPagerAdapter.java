/*
 * Shows each room's label as one TextView page in a ViewPager, using the View-based PagerAdapter
 * callbacks. instantiateItem inflates room_item, sets the label and text colour, adds the view at
 * index 0 and returns the view itself as the page key. That is why isViewFromObject compares by
 * identity and destroyItem removes the same object. No state is saved or restored.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.Room;

import java.util.List;

public class RoomPagerAdapter extends PagerAdapter
{
	private List rooms;
	private LayoutInflater inflater;

	public RoomPagerAdapter(List rooms, Context context)
	{
		inflater = LayoutInflater.from(context);
		this.rooms = rooms;
	}

	@Override
	public int getCount()
	{
		return rooms.size();
	}

	@Override
	public Object instantiateItem(View collection, int position)
	{
		// Inflated without attaching, so the explicit addView below is the only place the page
		// joins the pager.
		TextView view = (TextView) inflater.inflate(R.layout.room_item, (ViewGroup) collection, false);
		Room room = (Room) rooms.get(position);
		view.setText(room.label);
		view.setTextColor(0xff00c0f3);
		((ViewPager) collection).addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(View collection, int position, Object object)
	{
		((ViewPager) collection).removeView((TextView) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == ((TextView) object);
	}

	@Override
	public void startUpdate(View collection)
	{
	}

	@Override
	public void finishUpdate(View collection)
	{
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader)
	{
	}

	@Override
	public Parcelable saveState()
	{
		return null;
	}

}
