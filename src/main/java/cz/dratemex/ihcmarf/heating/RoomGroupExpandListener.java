/*
 * Keeps one group open at a time and shows the add button while a group is open. The activity's
 * selectedGroup field records the last expanded group, and -1 means none yet.
 */
package cz.dratemex.ihcmarf.heating;

import android.view.View;
import android.widget.ExpandableListView;

import cz.dratemex.ihc_marfpromo.R;

class RoomGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
	HeatSettingActivity activity;
	
	RoomGroupExpandListener(HeatSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onGroupExpand(int groupPosition) {
		// For example, if group 0 is open and the user expands group 2, group 0 is collapsed and
		// selectedGroup becomes 2. Expanding the same group again skips the collapse.
		if (activity.selectedGroup != -1 && groupPosition != activity.selectedGroup) {
			activity.listView.collapseGroup(activity.selectedGroup);
		}
		activity.selectedGroup = groupPosition;
		activity.findViewById(R.id.add).setVisibility(View.VISIBLE);
	}
}
