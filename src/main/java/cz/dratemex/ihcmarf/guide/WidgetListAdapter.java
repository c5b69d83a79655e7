/*
 * Feeds an expandable list with one group per entry of the fragment's widgetSettings array, and
 * reads children straight from the fragment's devices list (group 0) and scenes list (group 1);
 * groups at position 2 and above have no children. Each child is a check box showing the item's
 * label and its flag (Device.busy or Scene.active), with a CheckChangeListener that writes clicks
 * back into that same object. Because the adapter keeps no copy of the data, the fragment must
 * call notifyDataSetChanged after refilling its lists.
 */
package cz.dratemex.ihcmarf.guide;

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
import cz.dratemex.ihcmarf.model.Scene;

class WidgetListAdapter extends BaseExpandableListAdapter {
    final WidgetListFragment fragment;
    private LayoutInflater inflater;

    public WidgetListAdapter(WidgetListFragment fragment, Context context) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(context);
    }

    public int getGroupCount() {
        // widgetSettings is filled in the fragment's onCreateView before this adapter is created,
        // so it is set by the time the list asks for groups.
        return this.fragment.widgetSettings.length;
    }

    public int getChildrenCount(int groupPosition) {
        switch (groupPosition) {
            case 0:
                return this.fragment.devices.size();
            case 1:
                return this.fragment.scenes.size();
            default:
                return 0;
        }
    }

    public Object getGroup(int groupPosition) {
        return this.fragment.widgetSettings[groupPosition];
    }

    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    public long getGroupId(int groupPosition) {
        return 0;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    public boolean hasStableIds() {
        return false;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.item_room_group, parent, false);
        } else {
            view = convertView;
        }
        ((TextView) view.findViewById(R.id.roomItemText)).setText(this.fragment.widgetSettings[groupPosition]);
        // An expanded header gets the open arrow and the side borders, and the top border
        // (viewUpper) appears only over the first group. Visibility 0 is View.VISIBLE and 8 is
        // View.GONE.
        if (isExpanded) {
            ((ImageView) view.findViewById(R.id.roomGroupIndicator)).setImageResource(R.drawable.sipka_rozbalena);
            ((RelativeLayout) view.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pozadi);
            view.findViewById(R.id.viewLeft).setVisibility(0);
            view.findViewById(R.id.viewRight).setVisibility(0);
            if (groupPosition == 0) {
                view.findViewById(R.id.viewUpper).setVisibility(0);
            } else {
                view.findViewById(R.id.viewUpper).setVisibility(8);
            }
        } else {
            ((ImageView) view.findViewById(R.id.roomGroupIndicator)).setImageResource(R.drawable.sipka_zabalena);
            ((RelativeLayout) view.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pruh_modry_on);
            view.findViewById(R.id.viewLeft).setVisibility(8);
            view.findViewById(R.id.viewRight).setVisibility(8);
            view.findViewById(R.id.viewUpper).setVisibility(8);
        }
        return view;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled view keeps its old check state and listener, so both are set again below
            // for the current child.
            convertView = this.inflater.inflate(R.layout.item_room_child, parent, false);
        }
        CheckedTextView checkBox = (CheckedTextView) convertView.findViewById(R.id.deviceTextCheck);
        checkBox.setChecked(false);
        // Group 1 reads scenes; any other group, in practice 0, reads devices, matching
        // getChildrenCount, which gives groups above 1 no children.
        switch (groupPosition) {
            case 1:
                checkBox.setText(((Scene) this.fragment.scenes.get(childPosition)).label);
                checkBox.setChecked(((Scene) this.fragment.scenes.get(childPosition)).active);
                break;
            default:
                checkBox.setText(((Device) this.fragment.devices.get(childPosition)).label);
                checkBox.setChecked(((Device) this.fragment.devices.get(childPosition)).busy);
                break;
        }
        // A new listener is attached on each bind so it carries the current group and child
        // position, replacing the one left from the row's previous use.
        checkBox.setOnClickListener(new CheckChangeListener(this, checkBox, groupPosition, childPosition));
        convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pozadi);
        // The last child of a group gets the pruh_modry_on background instead of pozadi; for
        // example, with 3 devices, child 2 is the one that gets it.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_modry_on);
        }
        return convertView;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable as list items; clicks go to the check box's own listener
        // instead.
        return false;
    }
}
