/*
 * Shows the heat source's areas as one expandable group whose children are check-marked rows. The
 * rows are read from the activity's own areas list, which HeatSourceActivity.loadAreas clears and
 * refills in place. Each row's check state comes from the owner's areaChecked map, keyed by the
 * area's serverId. A tap goes to an AreaCheckClickListener, which changes the map and calls
 * notifyDataSetChanged so the rows are rebuilt from it.
 */
package cz.dratemex.ihcmarf.heating;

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

import java.util.List;

class AreaListAdapter extends BaseExpandableListAdapter {
	final HeatSourceActivity owner;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * The same list instance as HeatSourceActivity.areas, so a reload there is seen here after
	 * notifyDataSetChanged.
	 */
	List<Device> areas;

	public AreaListAdapter(HeatSourceActivity owner, Context context, List<Device> areas) {
		this.owner = owner;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.areas = areas;
	}

	@Override
	public int getGroupCount() {
		// There is only ever the single "areas" group, so the group index passed to other methods
		// is always 0.
		return 1;
	}

	@Override
	public int getChildrenCount(int i) {
		// The group index is ignored: every area is a child of the one group, and an empty list
		// gives an expandable header with no rows.
		return areas.size();
	}

	@Override
	public Object getGroup(int i) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildItem(groupPosition, childPosition);
	}

	/**
	 * groupPosition is ignored because there is one group; childPosition indexes areas directly.
	 */
	public Device getChildItem(int groupPosition, int childPosition) {
		return areas.get(childPosition);
	}

	@Override
	public long getGroupId(int i) {
		return i;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * b is the expanded flag. When expanded, the arrow turns open and the left and right border
	 * views show. The upper border shows only for group 0, which is the only group. When
	 * collapsed, the arrow closes, the stripe background is used and all three borders are hidden.
	 */
	@Override
	public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = inflater.inflate(R.layout.heat_cool_area_group_item, viewGroup, false);
		}
		((TextView) view.findViewById(R.id.title)).setText(owner.getString(R.string.heat_source_heat_cool_areas));

		if (b) {
			((ImageView) view.findViewById(R.id.modeArrow)).setImageResource(R.drawable.sipka_rozbalena);
			((RelativeLayout) view.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pozadi);
			view.findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);
			view.findViewById(R.id.viewRight).setVisibility(View.VISIBLE);

			if (i == 0) {
				view.findViewById(R.id.viewUpper).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.viewUpper).setVisibility(View.GONE);
			}
		} else {
			((ImageView) view.findViewById(R.id.modeArrow)).setImageResource(R.drawable.sipka_zabalena);
			((RelativeLayout) view.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pruh_modry_on);
			view.findViewById(R.id.viewLeft).setVisibility(View.GONE);
			view.findViewById(R.id.viewRight).setVisibility(View.GONE);
			view.findViewById(R.id.viewUpper).setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean lastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_room_child, parent, false);
		}

		// Rows may be recycled, so the text, checked state and click listener are all set again on
		// every bind, and an old row keeps nothing from the area it showed before.
		CheckedTextView check = (CheckedTextView) convertView.findViewById(R.id.deviceTextCheck);
		check.setCheckMarkDrawable(R.drawable.cbx_select);
		check.setText(areas.get(childPosition).label);
		// Reads the state by serverId, not by position, so it survives a reload that reorders the
		// areas.
		check.setChecked((Boolean) owner.areaChecked.get(areas.get(childPosition).serverId));
		check.setOnClickListener(new AreaCheckClickListener(this, childPosition));

		((RelativeLayout) convertView.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pozadi);

		// The last row gets the stripe background. A list with a single row (position 0) keeps the
		// plain one.
		if (childPosition == getChildrenCount(groupPosition) - 1 && childPosition != 0) {
			((RelativeLayout) convertView.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pruh_modry_on);
		}

		return convertView;
	}


	@Override
	public boolean isChildSelectable(int i, int i1) {
		// The first child row reports itself as not selectable. All the others are selectable.
		return i1 != 0;
	}
}
