/*
 * Adapts the fragment's rooms and devices to the expandable list. Each room is a group, every
 * group shows the same full device list as children, and positions serve as ids. Group views mark
 * expansion with the indicator, background and edge views, and tag the row with its Room for the
 * fragment's click handlers. Child views tick devices found in the fragment's checkedDevices and
 * attach a DeviceCheckListener that edits that list.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.Room;

import java.util.List;

class RoomExpandableAdapter extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied: these are the fragment's own lists, refilled in place when
	 * its loaders finish.
	 */
	private List groups;
	List children;
	final RoomEditFragment fragment;

	public RoomExpandableAdapter(RoomEditFragment roomEditFragment, Context context, List<Room> rooms,
			List<Device> devices) {
		this.fragment = roomEditFragment;
		
		this.context = context;
		this.inflater = LayoutInflater.from(context);

		if (this.groups != null)
			this.groups.clear();
		if (this.children != null)
			this.children.clear();

		this.groups = rooms;
		this.children = devices;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// every room lists all devices
		return children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_room_group, parent, false);
		}

		((TextView) convertView.findViewById(R.id.roomItemText)).setText(((Room) groups
				.get(groupPosition)).label);

		if (isExpanded) {
			((ImageView) convertView.findViewById(R.id.roomGroupIndicator))
					.setImageResource(R.drawable.sipka_rozbalena);
			((RelativeLayout) convertView.findViewById(R.id.rLayout))
					.setBackgroundResource(R.drawable.pozadi);
			convertView.findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.viewRight).setVisibility(View.VISIBLE);

			// Only an expanded first group shows the upper edge view.
			if (groupPosition == 0)
				convertView.findViewById(R.id.viewUpper).setVisibility(View.VISIBLE);
			else
				convertView.findViewById(R.id.viewUpper).setVisibility(View.GONE);

		} else {
			((ImageView) convertView.findViewById(R.id.roomGroupIndicator))
					.setImageResource(R.drawable.sipka_zabalena);
			((RelativeLayout) convertView.findViewById(R.id.rLayout))
					.setBackgroundResource(R.drawable.pruh_modry_on);
			convertView.findViewById(R.id.viewLeft).setVisibility(View.GONE);
			convertView.findViewById(R.id.viewRight).setVisibility(View.GONE);
			convertView.findViewById(R.id.viewUpper).setVisibility(View.GONE);
		}

		// The tag is what ConfirmDeleteRunnable and the fragment's onItemClick read back as the
		// Room.
		convertView.setTag(groups.get(groupPosition));

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_room_child, parent, false);
		}

		CheckedTextView tv = (CheckedTextView) convertView.findViewById(R.id.deviceTextCheck);

		tv.setText(((Device) children.get(childPosition)).label);
		// The check is reset before being set again because a recycled view may carry the previous
		// row's state. A new listener replaces the old one so that it refers to this position.
		tv.setChecked(false);
		tv.setOnClickListener(new DeviceCheckListener(this, tv, childPosition));

		if (fragment.checkedDevices.contains(children.get(childPosition)))
			tv.setChecked(true);

		((RelativeLayout) convertView.findViewById(R.id.rLayout))
				.setBackgroundResource(R.drawable.pozadi);
		// The last child gets the closing strip background; for example, with 5 devices that is
		// child 4.
		if (childPosition == children.size() - 1)
			((RelativeLayout) convertView.findViewById(R.id.rLayout))
					.setBackgroundResource(R.drawable.pruh_modry_on);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
