/*
 * Feeds an expandable list with two groups: paired devices and time schedules. The group titles
 * come from the caller. Children are read from the devices list for group 0 and from the schedules
 * list for group 1. Each child row gets fresh click and long-click listeners that keep this
 * adapter, so those listeners and the delete classes reach the activity and the lists through its
 * package-private fields.
 */
package cz.dratemex.ihcmarf.device_schedule;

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
import cz.dratemex.ihcmarf.model.OutputProfile;

import java.util.List;

class ScheduleListAdapter extends BaseExpandableListAdapter {
    /**
     * Exposed to the listeners, which use it to swap fragments, show dialogs and restart the list.
     */
    final DeviceSettingsActivity activity;
    private Context context;
    private LayoutInflater inflater;
    private String[] groupTitles;
    /**
     * Raw lists holding OutputProfile objects for group 1 and Device objects for group 0; they are
     * stored as given, so changes made by the caller show on the next rebind.
     */
    List schedules;
    List devices;

    public ScheduleListAdapter(final DeviceSettingsActivity parentActivity, final Context context, final String[] group, List devices, List schedules) {
        super();
        activity = parentActivity;
        this.context = context;
        inflater = LayoutInflater.from(context);
        groupTitles = group;
        this.schedules = schedules;
        this.devices = devices;
    }

    @Override
    public int getGroupCount() {
        // Equals the number of titles; any position beyond 1 gets no children.
        return groupTitles.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        switch (groupPosition) {
            case 0:
                // Group 0 is devices and group 1 schedules, the same mapping the listeners use;
                // other groups report zero.
                count = devices.size();
                break;
            case 1:
                count = schedules.size();
                break;
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        switch (groupPosition) {
            case 0:
                return devices.get(childPosition);
            case 1:
                return schedules.get(childPosition);
        }
        // Reached only for groups other than 0 and 1.
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // All ids are 0 and hasStableIds is false, so the list cannot track rows by id across
        // changes.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Recycled views are reused, so each branch below sets every state it touches; this
        // overwrites visibility left over from another group.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_room_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.roomItemText)).setText(groupTitles[groupPosition]);
        if (isExpanded) {
            ((ImageView) convertView.findViewById(R.id.roomGroupIndicator)).setImageResource(R.drawable.sipka_rozbalena);
            ((RelativeLayout) convertView.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pozadi);
            convertView.findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.viewRight).setVisibility(View.VISIBLE);
            // Only the first group shows the upper divider when expanded.
            if (groupPosition == 0) {
                convertView.findViewById(R.id.viewUpper).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.viewUpper).setVisibility(View.GONE);
            }
        } else {
            ((ImageView) convertView.findViewById(R.id.roomGroupIndicator)).setImageResource(R.drawable.sipka_zabalena);
            ((RelativeLayout) convertView.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pruh_modry_on);
            // A collapsed group hides all three side views.
            convertView.findViewById(R.id.viewLeft).setVisibility(View.GONE);
            convertView.findViewById(R.id.viewRight).setVisibility(View.GONE);
            convertView.findViewById(R.id.viewUpper).setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_text_child, parent, false);
        }
        TextView item = ((TextView) convertView.findViewById(R.id.deviceText));
        switch (groupPosition) {
            case 0:
                item.setText((((Device) devices.get(childPosition)).label));
                break;
            case 1:
                item.setText((((OutputProfile) schedules.get(childPosition)).name));
                break;
            default:
                break;
        }
        // Listeners are replaced on each bind because convertView may be recycled from another
        // position.
        item.setOnClickListener(new ChildClickListener(this, groupPosition, childPosition));
        item.setOnLongClickListener(new ChildLongClickListener(this, groupPosition, item, childPosition));
        ((RelativeLayout) convertView.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pozadi);
        // The last child of a group gets the other background, e.g. with 3 devices the row at
        // childPosition 2; the line above resets it for the other rows, since views are reused.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            ((RelativeLayout) convertView.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pruh_modry_on);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The list does not select child rows; taps are handled by the listeners on the TextView.
        return false;
    }
}
