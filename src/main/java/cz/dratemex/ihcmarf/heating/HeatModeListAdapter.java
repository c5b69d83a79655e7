/*
 * Feeds the mode list of HeatScheduleEditDialog as an expandable list with one collapsible group
 * whose children are the given Sample entries. Each child row shows a mode name and a temperature
 * coloured by the sample's rank. A row is highlighted when its index equals the dialog's
 * modeIndex. The group header changes its arrow, background and edge views with the expanded
 * state.
 */
package cz.dratemex.ihcmarf.heating;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.UiResources;
import cz.dratemex.ihcmarf.model.Sample;

class HeatModeListAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private Sample[] modes;
    /**
     * The owning dialog, read for modeIndex and for localized strings.
     */
    final HeatScheduleEditDialog dialog;

    public HeatModeListAdapter(HeatScheduleEditDialog dialog, Context context, Sample[] modes) {
        super();
        this.dialog = dialog;
        this.inflater = LayoutInflater.from(context);
        this.modes = modes;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.getMode(groupPosition, childPosition);
    }

    @Override
    public int getGroupCount() {
        // There is always one group, so groupPosition is 0 in every callback.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each entry of modes is a child of that single group.
        return this.modes.length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    public Sample getMode(int groupPosition, int childPosition) {
        // groupPosition is ignored because only one group exists.
        return this.modes[childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return (long)groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // All children share id 0, which matches hasStableIds returning false.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        View result = view;
        // A header is inflated only when no recycled view is offered. Each branch below resets the
        // arrow, background and side views, so a recycled header shows the current state.
        if (result == null) {
            result = this.inflater.inflate(R.layout.heat_cool_area_group_item, viewGroup, false);
        }

        ((TextView) result.findViewById(R.id.title)).setText(R.string.tempModes);

        if (isExpanded) {
            ((ImageView) result.findViewById(R.id.modeArrow)).setImageResource(R.drawable.sipka_rozbalena);
            ((RelativeLayout) result.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pozadi);
            result.findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);
            result.findViewById(R.id.viewRight).setVisibility(View.VISIBLE);
            // With a single group this is always true, so the upper edge shows whenever the group
            // is expanded.
            if (groupPosition == 0) {
                result.findViewById(R.id.viewUpper).setVisibility(View.VISIBLE);
            } else {
                result.findViewById(R.id.viewUpper).setVisibility(View.GONE);
            }
        } else {
            ((ImageView) result.findViewById(R.id.modeArrow)).setImageResource(R.drawable.sipka_zabalena);
            ((RelativeLayout) result.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pruh_modry_on);
            result.findViewById(R.id.viewLeft).setVisibility(View.GONE);
            result.findViewById(R.id.viewRight).setVisibility(View.GONE);
            result.findViewById(R.id.viewUpper).setVisibility(View.GONE);
        }

        return result;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        View result = view;
        if (result == null) {
            result = this.inflater.inflate(R.layout.heat_temp_schedule_add_mode_item, viewGroup, false);
        }

        LinearLayout modeLayout = (LinearLayout)result.findViewById(R.id.selectMode);

        // A new listener is attached on each bind, so a recycled row carries its current child
        // position.
        modeLayout.findViewById(R.id.selectMode).setOnClickListener(new ModeSelectClickListener(this, childPosition));
        Sample mode = this.modes[childPosition];

        TextView modeText = (TextView)result.findViewById(R.id.mode);
        // The name comes from the sample's rank and is shown in lower case.
        modeText.setText(dialog.getString(UiResources.heatingModeName(mode.rank)).toLowerCase());

        TextView modeMinText = (TextView)result.findViewById(R.id.mode_min);
        // Shows one decimal in the default locale, so 21.5 becomes 21.5°, or 21,5° where a comma
        // is the decimal separator.
        modeMinText.setText(String.format("%.1f°", mode.x));
        modeMinText.setBackgroundResource(android.R.color.transparent);
        modeMinText.setTextColor(UiResources.heatingModeColor(mode.rank));

        // The row matching modeIndex gets black text on light blue. All other rows get white names
        // and the rank colour, which also clears a highlight left on a recycled view.
        if (dialog.modeIndex == childPosition) {
            modeText.setTextColor(Color.BLACK);
            modeLayout.setBackgroundResource(android.R.color.holo_blue_light);
            modeMinText.setTextColor(Color.BLACK);
        } else {
            modeText.setTextColor(Color.WHITE);
            modeLayout.setBackgroundResource(android.R.color.transparent);
            modeMinText.setTextColor(UiResources.heatingModeColor(mode.rank));

        }

        ((RelativeLayout) result.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pozadi);

        // The last row gets the strip background instead, unless it is also the first row.
        if (childPosition == this.getChildrenCount(groupPosition) - 1 && childPosition != 0) {
            ((RelativeLayout) result.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pruh_modry_on);
        }

        return result;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The first entry cannot be selected.
        return childPosition != 0;
    }
}
