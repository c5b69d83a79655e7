/*
 * Callback for handing a selected Room to a listener.
 */
package cz.dratemex.ihcmarf.view;

import cz.dratemex.ihcmarf.model.Room;

public interface RoomSelectListener
{
	void onRoomSelected(Room room);
}
