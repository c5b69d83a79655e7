/*
 * One listener per row of ModeListAdapter's mode list: a click records the row index and a derived
 * type on the adapter's owner, then refreshes the owner's list. The saved type depends on the
 * schedule's device type.
 */
package cz.dratemex.ihcmarf.device_schedule;

import android.view.View;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.UiResources;
import cz.dratemex.ihcmarf.model.OutputLevel;

class ModeSelectClickListener implements View.OnClickListener
{
  final int position;
  /**
   * The level this row stands for; only the switch case reads it.
   */
  final OutputLevel mode;
  final ModeListAdapter adapter;
  
  ModeSelectClickListener(ModeListAdapter adapter2, int position2, OutputLevel mode2)
  {
    adapter = adapter2;
    position = position2;
    mode = mode2;
  }
  
  public void onClick(View v)
  {
    // Sets both the index and the type that is saved; this must stay the inverse of the mapping
    // set up when the dialog is created.
    adapter.owner.selectedModeIndex = position;
    switch (adapter.owner.schedule.type)
    {
    default: 
      // For non-switch types the row index is shifted up by one, so row 0 saves type 1 and row 2
      // saves type 3.
      adapter.owner.selectedType = (adapter.owner.selectedModeIndex + 1);
      break;
    case switch_type: 
      // A switch level counts as "on" only by comparing its localized name with the "on" string.
      // Any other name saves type 0.
      if (adapter.owner.getString(UiResources.deviceModeName(mode.level, adapter.owner.schedule.type)).equals(adapter.owner.getString(R.string.device_mode_on))) {
        adapter.owner.selectedType = 1;
      } else {
        adapter.owner.selectedType = 0;
      }
      break;
    }
    // Redraws the list so the highlight moves to the new selection.
    adapter.owner.adapter.notifyDataSetChanged();
  }
}
