/*
 * When a room group expands, collapses the previously selected one and records the new selection.
 * It re-checks the devices whose floorplan entry's label2 equals the room's address, then shows
 * the save and edit buttons.
 */
package cz.dratemex.ihcmarf.activity;

import android.widget.ExpandableListView;

import cz.dratemex.ihcmarf.model.Location;
import cz.dratemex.ihcmarf.provider.DeviceProvider;

class RoomGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
	final RoomEditFragment fragment;

	RoomGroupExpandListener(RoomEditFragment roomEditFragment) {
		fragment = roomEditFragment;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		if (fragment.selectedGroup != -1 && groupPosition != fragment.selectedGroup) {
			fragment.roomList.collapseGroup(fragment.selectedGroup);
			fragment.checkedDevices.clear();
		}

		fragment.selectedGroup = groupPosition;
		fragment.checkedDevices.clear();
		// Needs the device loader to have filled floorplanEntries first; a null list here throws.
		for (Location l : fragment.floorplanEntries) {
			if (l.label2.equals(fragment.rooms.get(groupPosition).address))
				fragment.checkedDevices.add(DeviceProvider.getByServerId(l.serverId));
		}

		fragment.showActionButtons();
	}
}
