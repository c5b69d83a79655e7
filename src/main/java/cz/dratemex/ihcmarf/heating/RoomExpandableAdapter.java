/*
 * Backs the heating settings expandable list with three fixed groups, schedules (0), areas (1) and
 * sources (2), each drawn from its own list, while the titles come from groupTitles. The group
 * count follows the titles array, but child counts and items follow the index switch, so any title
 * past index 2 shows with no children. Each bound child row gets fresh click and long-click
 * listeners that hold this adapter and the row's positions. Those listeners read the lists and the
 * activity field directly, so the lists must keep the order they had when the rows were bound.
 */
package cz.dratemex.ihcmarf.heating;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceInfo;
import cz.dratemex.ihcmarf.model.WeeklySchedule;

import java.util.List;

class RoomExpandableAdapter extends BaseExpandableListAdapter {
	
	/**
	 * These are raw lists and each read casts them: sources hold DeviceInfo, areas hold Device,
	 * and schedules hold WeeklySchedule.
	 */
	List sources;
	List areas;
	List schedules;
	/**
	 * This field is package-visible so the listeners can start activities, show dialogs and
	 * refresh the activity's own adapter.
	 */
	HeatSettingActivity activity;
	private String[] groupTitles;
	private LayoutInflater inflater;
	private Context context;
	
	public RoomExpandableAdapter(HeatSettingActivity activity, Context context, String[] groupTitles, List schedules, List areas, List sources) {
		this.activity = activity;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.groupTitles = groupTitles;
		this.schedules = schedules;
		this.areas = areas;
		this.sources = sources;
	}

	@Override
	public int getGroupCount() {
		return groupTitles.length;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// Any group index outside 0..2 reports zero children.
		int t = 0;
		switch (groupPosition) {
		case 0:
			t = schedules.size();
			break;
		case 1:
			t = areas.size();
			break;
		case 2:
			t = sources.size();
			break;
		default:
			break;
		}
		return t;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupTitles[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// An unknown group index returns null.
		Object a = null;
		switch (groupPosition) {
		case 0:
			a = schedules.get(childPosition);
			break;
		case 1:
			a = areas.get(childPosition);
			break;
		case 2:
			a = sources.get(childPosition);
			break;
		default:
			break;
		}
		return a;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group id and child id is 0 and hasStableIds is false, so the list tells rows apart
		// only by position.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A recycled view may still carry another group's expanded look. For that reason both
		// branches below set the indicator, background and side views every time.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_room_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.roomItemText)).setText(groupTitles[groupPosition]);
		if (isExpanded) {
			((ImageView) convertView.findViewById(R.id.roomGroupIndicator)).setImageResource(R.drawable.sipka_rozbalena);
			((RelativeLayout) convertView.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pozadi);
			convertView.findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.viewRight).setVisibility(View.VISIBLE);
			// Only an expanded first group shows the upper edge view.
			if (groupPosition == 0) convertView.findViewById(R.id.viewUpper).setVisibility(View.VISIBLE);
			else convertView.findViewById(R.id.viewUpper).setVisibility(View.GONE);
		} else {
			((ImageView) convertView.findViewById(R.id.roomGroupIndicator)).setImageResource(R.drawable.sipka_zabalena);
			((RelativeLayout) convertView.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pruh_modry_on);
			convertView.findViewById(R.id.viewLeft).setVisibility(View.GONE);
			convertView.findViewById(R.id.viewRight).setVisibility(View.GONE);
			convertView.findViewById(R.id.viewUpper).setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_text_child, parent, false);
		}
		final TextView tv = ((TextView) convertView.findViewById(R.id.deviceText));
		switch (groupPosition) {
		case 0:
			tv.setText(((WeeklySchedule) schedules.get(childPosition)).name);
			break;
		case 1:
			tv.setText(((Device) areas.get(childPosition)).label);
			break;
		case 2:
			tv.setText(((DeviceInfo) sources.get(childPosition)).name);
			break;
		default:
			break;
		}
		// The listeners are replaced on each bind, so a recycled view acts on the row it shows now
		// and not on the row it showed before.
		tv.setOnClickListener(new ChildClickListener(this, groupPosition, childPosition));
		tv.setOnLongClickListener(new ChildLongClickListener(this, groupPosition, tv, childPosition));
		((RelativeLayout) convertView.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pozadi);
		// The last child gets a different background. For example, with 3 schedules child 2 gets
		// it, and children 0 and 1 keep the background set on the line above. That reset is needed
		// because a recycled view may have been a last child before.
		if (childPosition == getChildrenCount(groupPosition)-1) ((RelativeLayout) convertView.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pruh_modry_on);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// The rows are not selectable, so taps reach only the listeners set on the text view.
		return false;
	}
}
