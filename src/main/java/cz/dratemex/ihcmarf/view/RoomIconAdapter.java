/*
 * Feeds a list with one room icon per row, alternating rows between a left-leaning and a
 * right-leaning rounded background. A row is inflated from room_row2 only when no recycled view is
 * offered. Each getView call then re-finds the child views and rebinds icon, background, gravity
 * and padding, so a recycled row takes on the look of its new position rather than its old one.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.UiResources;
import cz.dratemex.ihcmarf.model.Room;

import java.util.List;

public class RoomIconAdapter extends BaseAdapter
{
	private List rooms;
	private LayoutInflater inflater;
	private RelativeLayout rowLayout;
	private LinearLayout innerLayout;
	private ImageView roomIcon;

	public RoomIconAdapter(Context context, List rooms)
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
	public Object getItem(int position)
	{
		// No item object or distinct id is exposed: every position yields null here and 0 from
		// getItemId.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.room_row2, parent, false);
		}

		rowLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
		innerLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
		roomIcon = (ImageView) convertView.findViewById(R.id.roomIcon);
		// The icon is the second entry of the array UiResources.roomIcons returns for the room's
		// type.
		roomIcon.setImageResource(UiResources.roomIcons(((Room) rooms.get(position)).roomType)[1]);

		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) innerLayout.getLayoutParams();
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) roomIcon.getLayoutParams();

		// Even positions (0, 2, 4, ...) lean left with 10 px left padding; odd positions mirror
		// this on the right.
		if(position % 2 == 0)
		{
			innerLayout.setBackgroundResource(R.drawable.kolecko_leva);
			innerLayout.setGravity(Gravity.LEFT);
			roomIcon.setPadding(10, 0, 0, 0);
			rowLayout.setHorizontalGravity(Gravity.LEFT);
		}
		else
		{
			innerLayout.setBackgroundResource(R.drawable.kolecko_prava);
			innerLayout.setGravity(Gravity.RIGHT);
			roomIcon.setPadding(0, 0, 10, 0);
			rowLayout.setHorizontalGravity(Gravity.RIGHT);
		}

		// Setting the same params object back makes the view lay itself out again after the
		// gravity and background changes.
		innerLayout.setLayoutParams(params1);

		return convertView;
	}

}
