/*
 * Feeds an ExpandableListView with a single group whose children are the entries of the Sample
 * array, one row per entry. Each child row shows a lower-cased mode name and the entry's x value.
 * The value field gets a ModeClickListener, which calls back into the owning TempScheduleActivity.
 * The group header swaps its arrow image, background and edge views according to whether the group
 * is expanded. The array is stored, not copied, so rows show whatever it holds when they are
 * drawn.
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
import cz.dratemex.ihcmarf.common.UiResources;
import cz.dratemex.ihcmarf.model.Sample;

class AreaModeExpandableAdapter extends BaseExpandableListAdapter {
	
	private Sample[] modes;
	private LayoutInflater inflater;
	/**
	 * Package-visible so ModeClickListener can reach showScheduleTemperaturePicker through the
	 * adapter.
	 */
	final TempScheduleActivity owner;
	
	
	public AreaModeExpandableAdapter(TempScheduleActivity owner, Context context, Sample[] modes) {
		this.owner = owner;
        inflater = LayoutInflater.from(context);
        this.modes = modes;
        
    }
    
    public Object getChild(int groupPosition, int childPosition) {
        return getMode(groupPosition,childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
	public int getChildrenCount(int groupPosition) {
    	// Every group reports the full array length; with the single group this is the total row
    	// count, and 0 for an empty array.
    	return modes.length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return 1;
	}

	/**
	 * groupPosition is ignored because getGroupCount reports one group; childPosition indexes
	 * modes directly and throws on an out-of-range value.
	 */
	public Sample getMode(int groupPosition, int childPosition) {
		return modes[childPosition];
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
    
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
        View convertView, ViewGroup parent) {
    	// A recycled row is reused when the list passes one in; only a null convertView costs an
    	// inflate.
    	if (convertView == null) {
            convertView = inflater.inflate(R.layout.heat_temp_schedule_add_mode_item, parent, false);
        }

        final Sample mode = modes[childPosition];
        TextView modeName = (TextView) convertView.findViewById(R.id.mode);
        // The string resource is chosen from mode.rank through UiResources and lower-cased using
        // the default locale.
        modeName.setText(owner.getString(UiResources.heatingModeName(mode.rank)).toLowerCase());
        
        TextView modeMin = (TextView) convertView.findViewById(R.id.mode_min);
        // Formats to one decimal place in the default locale, e.g. 21.25 becomes "21.3", or "21,3"
        // where a comma is the decimal separator.
        modeMin.setText(String.format("%.1f", mode.x));
        // A fresh listener is attached on every bind, so a recycled row opens the picker for the
        // entry it now shows.
        modeMin.setOnClickListener(new ModeClickListener(this, mode));
        
        modeMin.setBackgroundResource(UiResources.heatingModeIcon(mode.rank));
        modeMin.setTextColor(UiResources.heatingModeColor(mode.rank));
        
        ((RelativeLayout) convertView.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pozadi);
        
        // The background was reset to R.drawable.pozadi just above, so a recycled row does not
        // keep the last-row look. Only the last row of a list with more than one entry gets
        // R.drawable.pruh_modry_on: with three modes child 2 gets it, and with one mode child 0
        // keeps pozadi.
        if ((childPosition == getChildrenCount(groupPosition) - 1) && (childPosition!=0)) {
        	((RelativeLayout) convertView.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pruh_modry_on);
        }
        
        return convertView;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
    	if (convertView == null) {
            convertView = inflater.inflate(R.layout.heat_cool_area_group_item, parent, false);
        }
    	// Both branches set the arrow, the background and all three edge views, so a recycled
    	// header carries nothing over from the other state.
    	if (isExpanded) {
    		((ImageView) convertView.findViewById(R.id.modeArrow)).setImageResource(R.drawable.sipka_rozbalena);
    		((RelativeLayout) convertView.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pozadi);
    		convertView.findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);
    		convertView.findViewById(R.id.viewRight).setVisibility(View.VISIBLE);
    		// With getGroupCount fixed at 1, an expanded header always shows the upper edge view.
    		if (groupPosition == 0) {
    			convertView.findViewById(R.id.viewUpper).setVisibility(View.VISIBLE);
    		} else {
    			convertView.findViewById(R.id.viewUpper).setVisibility(View.GONE);
    		}
    		
    		
    	} else {
    		((ImageView) convertView.findViewById(R.id.modeArrow)).setImageResource(R.drawable.sipka_zabalena);
    		((RelativeLayout) convertView.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pruh_modry_on);
    		convertView.findViewById(R.id.viewLeft).setVisibility(View.GONE);
    		convertView.findViewById(R.id.viewRight).setVisibility(View.GONE);
    		convertView.findViewById(R.id.viewUpper).setVisibility(View.GONE);
    		
    	}
        return convertView;
    }

    public boolean isChildSelectable(int arg0, int arg1) {
        // The first child (index 0) cannot be selected; every other child can.
        return arg1!=0;
    }

}
