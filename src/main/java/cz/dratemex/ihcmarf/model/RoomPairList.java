/*
 * Reads every room from a cursor and splits them into RoomPairs for display, keeping the flat list
 * as well. getRoomIds gives the row ids of the temperature devices to load. assignDevices then
 * records which loaded device belongs to each room, keyed by the room's server id.
 */
package cz.dratemex.ihcmarf.model;

import android.database.Cursor;

import cz.dratemex.ihcmarf.provider.RoomTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rooms of a cursor grouped two per row, in cursor order; an odd last room gets a row of its own.
 */
public class RoomPairList extends ArrayList<RoomPair> {

    private final List<Room> rooms = new ArrayList<Room>();
    /**
     * The temperature source device given to each room, by room server id.
     */
    private final Map<String, Device> roomDevices = new HashMap<String, Device>();

    public RoomPairList(Cursor cursor) {
        // A null or empty cursor gives no rooms and no pairs. The cursor is never closed here.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                rooms.add(RoomTable.fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        // Five rooms give the pairs (0,1), (2,3) and (4,null).
        for (int i = 0; i < rooms.size(); i += 2) {
            add(new RoomPair(rooms.get(i), i + 1 < rooms.size() ? rooms.get(i + 1) : null));
        }
    }

    public List<Room> getRooms() {
        return rooms;
    }

    /**
     * Row ids of the rooms' temperature source devices; rooms without one are left out.
     */
    public List<Long> getRoomIds() {
        List<Long> ids = new ArrayList<Long>();
        for (Room room : rooms) {
            if (room.rowId != 0) ids.add(room.rowId);
        }
        return ids;
    }

    /**
     * Gives the room the device of the list whose row id is the room's temperature source.
     */
    public void assignDevices(Room room, List devices) {
        // The first match wins. If nothing matches, any earlier assignment for the room is
        // removed. Every element must be a Device, or the cast throws ClassCastException.
        for (Object item : devices) {
            Device device = (Device) item;
            if (device.identifier == room.rowId) {
                roomDevices.put(room.address, device);
                return;
            }
        }
        roomDevices.remove(room.address);
    }
}
