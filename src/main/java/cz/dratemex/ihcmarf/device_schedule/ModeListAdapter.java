/*
 * Feeds an expandable list with one group whose children are the output levels of the schedule
 * being edited in a TempScheduleEditDialog. The group title follows the owner's schedule type.
 * Each child row shows a lowercased mode name and is highlighted when its position equals the
 * owner's selectedModeIndex. A tap on a row goes to a ModeSelectClickListener built from this
 * adapter, the row position and that row's level. Owner state is read on every bind, so a changed
 * selection shows only once the rows are drawn again.
 */
package cz.dratemex.ihcmarf.device_schedule;

import android.content.Context;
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
import cz.dratemex.ihcmarf.model.OutputLevel;

class ModeListAdapter extends BaseExpandableListAdapter
{
  private LayoutInflater inflater;
  /**
   * Children map one-to-one onto this array, so a child position is also the array index.
   */
  private OutputLevel modes[];
  /**
   * Read for schedule.type and selectedModeIndex each time a group or child view is bound.
   */
  final TempScheduleEditDialog owner;
  
  public ModeListAdapter(TempScheduleEditDialog owner, Context context, OutputLevel[] modes)
  {
    this.owner = owner;
    inflater = LayoutInflater.from(context);
    this.modes = modes;
  }
  
  public int getGroupCount()
  {
    // There is exactly one group, so groupPosition is 0 in every call below.
    return 1;
  }
  
  public int getChildrenCount(int groupPosition)
  {
    return modes.length;
  }
  
  public Object getGroup(int groupPosition)
  {
    return null;
  }
  
  public OutputLevel getMode(int groupPosition, int modePosition)
  {
    return modes[modePosition];
  }
  
  public long getGroupId(int groupPosition)
  {
    return groupPosition;
  }
  
  public long getChildId(int groupPosition, int childPosition)
  {
    // Every child reports id 0, and hasStableIds returns false, so the list does not rely on ids
    // to track rows.
    return 0L;
  }
  
  public boolean hasStableIds()
  {
    return false;
  }
  
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
  {
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.heat_cool_area_group_item, parent, false);
    }
    TextView text = (TextView)convertView.findViewById(R.id.title);
    // Types without a case, including switch_type, fall to the default and get the switch-modes
    // title.
    switch (owner.schedule.type)
    {
    default: 
      text.setText(R.string.switchModes);
      break;
    case rgb: 
      text.setText(R.string.rgbModes);
      break;
    case white: 
      text.setText(R.string.whiteModes);
      break;
    case diming_type: 
      text.setText(R.string.dimmingModes);
      break;
    case shutters_type: 
      text.setText(R.string.shutterModes);
    }
    if (isExpanded)
    {
      ((ImageView)convertView.findViewById(R.id.modeArrow)).setImageResource(R.drawable.sipka_rozbalena);
      ((RelativeLayout)convertView.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pozadi);
      // 0 is View.VISIBLE and 8 is View.GONE; the side and top strips frame the group while it is
      // open and are hidden when it is collapsed.
      convertView.findViewById(R.id.viewLeft).setVisibility(0);
      convertView.findViewById(R.id.viewRight).setVisibility(0);
      // With a single group this branch always shows the upper strip.
      if (groupPosition == 0) {
        convertView.findViewById(R.id.viewUpper).setVisibility(0);
      } else {
        convertView.findViewById(R.id.viewUpper).setVisibility(8);
      }
    }
    else
    {
      ((ImageView)convertView.findViewById(R.id.modeArrow)).setImageResource(R.drawable.sipka_zabalena);
      ((RelativeLayout)convertView.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pruh_modry_on);
      convertView.findViewById(R.id.viewLeft).setVisibility(8);
      convertView.findViewById(R.id.viewRight).setVisibility(8);
      convertView.findViewById(R.id.viewUpper).setVisibility(8);
    }
    return convertView;
  }
  
  @Override
  public Object getChild(int groupPosition, int childPosition)
  {
    return getMode(groupPosition, childPosition);
  }
  
  public View getChildView(int groupPosition, final int modePosition, boolean isLastChild, View convertView, ViewGroup parent)
  {
    final OutputLevel mode;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.heat_temp_schedule_add_mode_item, parent, false);
    }
    mode = modes[modePosition];
    LinearLayout modeButton = (LinearLayout)convertView.findViewById(R.id.selectMode);
    // The listener is set again on every bind because a recycled convertView still carries the
    // listener of an earlier position.
    modeButton.findViewById(R.id.selectMode).setOnClickListener(new ModeSelectClickListener(this, modePosition, mode));
    TextView modeText = (TextView)convertView.findViewById(R.id.mode);
    modeText.setText(owner.getString(UiResources.deviceModeName(mode.level, owner.schedule.type)).toLowerCase());
    TextView modeTemp = (TextView)convertView.findViewById(R.id.mode_min);
    modeTemp.setBackgroundResource(android.R.color.transparent);
    // -1 is opaque white and -16777216 opaque black as ARGB ints; the white reset is needed
    // because a recycled row may still carry the black of a selected row.
    modeTemp.setTextColor(-1);
    if (owner.selectedModeIndex == modePosition)
    {
      modeText.setTextColor(-16777216);
      modeButton.setBackgroundResource(android.R.color.holo_blue_light);
      modeTemp.setTextColor(-16777216);
    }
    else
    {
      modeText.setTextColor(-1);
      modeButton.setBackgroundResource(android.R.color.transparent);
    }
    ((RelativeLayout)convertView.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pozadi);
    // The last row gets the closing strip background unless it is also the first, so a one-level
    // list keeps the plain background.
    if ((modePosition == getChildrenCount(groupPosition) - 1) && (modePosition != 0)) {
      ((RelativeLayout)convertView.findViewById(R.id.rLayout)).setBackgroundResource(R.drawable.pruh_modry_on);
    }
    return convertView;
  }
  
  public boolean isChildSelectable(int groupPosition, int childPosition)
  {
    // The first level is reported as not selectable; every later level is selectable.
    return childPosition != 0;
  }
}
