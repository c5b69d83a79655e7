/*
 * Hides the fragment's save and edit buttons when a room group collapses, leaving selectedGroup
 * and checked devices unchanged.
 */
package cz.dratemex.ihcmarf.activity;

import android.widget.ExpandableListView;

class RoomGroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
	final RoomEditFragment fragment;

	RoomGroupCollapseListener(RoomEditFragment roomEditFragment) {
		fragment = roomEditFragment;
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		fragment.hideActionButtons();
	}
}
