/*
 * Lists the devices of a heat or cool area for HeatCoolAreaActivity. The adapter holds no data of
 * its own: it reads heatingList or coolingList for rows and heatingMap or coolingMap for each
 * device's AreaState, keyed by serverId, so the activity must fill both before the list is shown.
 * Each row's add and central-source checkboxes get listeners built around this adapter.
 * canSelectMore counts the added states against the limit from ConfigLoader.
 */
package cz.dratemex.ihcmarf.heating;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.ConfigLoader;
import cz.dratemex.ihcmarf.model.Device;

import java.util.Collection;

/**
 * Expandable list of an area's devices. In each group, child 0 is a header row, so device i of the
 * list sits at child position i + 1.
 */
class AreaDeviceListAdapter extends BaseExpandableListAdapter {
    /**
     * Source of all rows and states; its lists and maps are read on every call, never copied.
     */
    final HeatCoolAreaActivity activity;
    private LayoutInflater inflater;

    /**
     * Shares getChildItem's rule: the header position 0 has no device to return.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return this.getChildItem(groupPosition, childPosition);
    }

    /**
     * Only the inflater is derived from ctx; all data comes from activity.
     */
    public AreaDeviceListAdapter(HeatCoolAreaActivity activity, Context ctx) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(ctx);
    }

    /**
     * A single group, position 0, which lists the heating devices.
     */
    public int getGroupCount() {
        return 1;
    }

    /**
     * One extra child for the header row, so an empty list still shows the header. For example, 3
     * devices give 4 children.
     */
    public int getChildrenCount(int groupPosition) {
        // Group 0 counts heatingList and any other group coolingList, although getGroupCount only
        // ever exposes group 0.
        return groupPosition == 0?this.activity.heatingList.size() + 1:this.activity.coolingList.size() + 1;
    }

    public int getChildTypeCount() {
        return 2;
    }

    /**
     * Type 0 is the header at position 0 and type 1 is every device row. Both must stay below
     * getChildTypeCount().
     */
    public int getChildType(int groupPosition, int childPosition) {
        return childPosition == 0?0:1;
    }

    /**
     * The group row is built entirely in getGroupView, so it needs no data object.
     */
    public Object getGroup(int groupPosition) {
        return null;
    }

    /**
     * Subtracts one to skip the header. childPosition must be at least 1, because position 0 has
     * no device.
     */
    public Device getChildItem(int groupPosition, int childPosition) {
        // Here group 1 picks coolingList and every other group heatingList, the reverse test of
        // getChildrenCount; for groups 0 and 1 both agree. For example, group 0, child 2 reads
        // heatingList index 1.
        return (Device)(groupPosition == 1?this.activity.coolingList:this.activity.heatingList).get(childPosition - 1);
    }

    public long getGroupId(int groupPosition) {
        return (long)groupPosition;
    }

    /**
     * All child ids are 0. That fits only because hasStableIds() reports false.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return 0L;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every visibility is set in both branches, so a recycled view is fully restyled whatever
     * state it last showed.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A null convertView means there is nothing to recycle, so the group layout is inflated;
        // otherwise the old row is restyled below.
        if(convertView == null) {
            convertView = this.inflater.inflate(R.layout.heat_cool_area_group_item, parent, false);
        }

        ((TextView)convertView.findViewById(R.id.title)).setHint(this.activity.getString(R.string.heat_cool_area_add_heating));
        // Expanded shows the open arrow and a background with side edges; collapsed shows the
        // closed arrow on the blue strip with every edge hidden.
        if(isExpanded) {
            ((ImageView)convertView.findViewById(R.id.modeArrow)).setImageResource(R.drawable.sipka_rozbalena);
            ((RelativeLayout)convertView.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pozadi);
            convertView.findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.viewRight).setVisibility(View.VISIBLE);
            // Only the first group shows the upper edge.
            if(groupPosition == 0) {
                convertView.findViewById(R.id.viewUpper).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.viewUpper).setVisibility(View.GONE);
            }
        } else {
            ((ImageView)convertView.findViewById(R.id.modeArrow)).setImageResource(R.drawable.sipka_zabalena);
            ((RelativeLayout)convertView.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pruh_modry_on);
            convertView.findViewById(R.id.viewLeft).setVisibility(View.GONE);
            convertView.findViewById(R.id.viewRight).setVisibility(View.GONE);
            convertView.findViewById(R.id.viewUpper).setVisibility(View.GONE);
        }

        return convertView;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Picks the row kind from getChildType, so position 0 always gets the header layout and
        // the others the device layout; with getChildTypeCount at 2, the list recycles each kind
        // only into its own kind.
        return this.getChildType(groupPosition, childPosition) == 0?this.getChildHeaderView(convertView, parent):this.getChildItemView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    /**
     * Binds a device row. The matching state map must hold an entry for the device's serverId,
     * otherwise the null state fails on the first access.
     */
    private View getChildItemView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = this.inflater.inflate(R.layout.heat_cool_area_child_item, parent, false);
        }

        Device item = this.getChildItem(groupPosition, childPosition);
        ((TextView)convertView.findViewById(android.R.id.text1)).setText(item.label);
        // Group 0 reads heatingMap and any other group coolingMap, both by the device's serverId.
        AreaState areaState = groupPosition == 0?(AreaState)this.activity.heatingMap.get(item.serverId):(AreaState)this.activity.coolingMap.get(item.serverId);
        CheckBox centralSource = (CheckBox)convertView.findViewById(R.id.central_source);
        // The checkbox states come from the AreaState on every bind, so a recycled row never keeps
        // another device's ticks.
        centralSource.setChecked(areaState.centralSource);
        centralSource.setTag(areaState);
        // Listeners are recreated on every bind so they refer to this row's checkboxes. The tags
        // carry the state object currently shown by a recycled view.
        centralSource.setOnClickListener(new CentralSourceCheckListener(this, centralSource));
        CheckBox add = (CheckBox)convertView.findViewById(R.id.add);
        add.setChecked(areaState.added);
        add.setTag(areaState);
        // AddCheckListener also gets the central-source checkbox of the same row.
        add.setOnClickListener(new AddCheckListener(this, add, centralSource));
        // Central source can only be toggled for devices that are added.
        centralSource.setEnabled(add.isChecked());
        // Reset first, because a recycled view that was the last row may still show the bottom
        // edge.
        convertView.findViewById(R.id.viewBottom).setVisibility(View.GONE);
        // The last child index equals the device count, so with 3 devices position 3 shows the
        // bottom edge.
        if(childPosition == this.getChildrenCount(groupPosition) - 1) {
            convertView.findViewById(R.id.viewBottom).setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    // Whether the number of added devices stays within the configured maximum.
    final boolean canSelectMore(boolean heat) {
        // Counts over the map values rather than the lists, so every stored AreaState counts,
        // whether or not its device is listed.
        Collection list = heat?this.activity.heatingMap.values():this.activity.coolingMap.values();
        int maxCount;
        if(heat) {
            // ConfigLoader supplies separate limits for heating and cooling.
            maxCount = ConfigLoader.getHeatingDevicesMaxCount();
        } else {
            maxCount = ConfigLoader.getCoolingDevicesMaxCount();
        }

        // Counts the added entries in the chosen map, including one the caller has just marked.
        // For example, a maximum of 4 with 4 added returns true.
        int count = 0;

        for(AreaState state : (Collection<AreaState>)list) {
            if(state.added) {
                count++;
            }
        }

        return count <= maxCount;
    }

    /**
     * The header row is reused as is; nothing in it is bound.
     */
    private View getChildHeaderView(View convertView, ViewGroup parent) {
        return convertView == null?this.inflater.inflate(R.layout.heat_cool_area_child_header_item, parent, false):convertView;
    }

    /**
     * The header row at position 0 cannot be selected.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return childPosition != 0;
    }
}
