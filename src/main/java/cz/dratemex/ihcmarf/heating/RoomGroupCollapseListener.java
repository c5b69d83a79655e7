/*
 * Hides the activity's add button whenever a group collapses, and RoomGroupExpandListener shows it
 * again when a group opens. INVISIBLE keeps the button's layout space.
 */
package cz.dratemex.ihcmarf.heating;

import android.view.View;
import android.widget.ExpandableListView;

import cz.dratemex.ihc_marfpromo.R;

class RoomGroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
	HeatSettingActivity activity;
	
	RoomGroupCollapseListener(HeatSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onGroupCollapse(int arg0) {
		activity.findViewById(R.id.add).setVisibility(View.INVISIBLE);
	}
	
}
