/*
 * Holds one device's place in a room. The constructor sets only the floorplan position, the room's
 * server id and the device's row id; the room name, sequence and elanIp stay unset until the
 * caller fills them in.
 */
package cz.dratemex.ihcmarf.model;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A device placed in a room: a room_devices row, joined with its device and room when read back.
 */
public class Location extends Device {

    /**
     * Position on the room's floorplan, as fractions of its width and height.
     */
    public double x, y;
    /**
     * Server id of the room.
     */
    public String label2;
    /**
     * Name of the room.
     */
    public String description;
    public long sequence;
    /**
     * Row id of the device.
     */
    public long deviceId;
    public String elanIp;

    public Location() {
    }

    /**
     * Coordinates are [x, y], or null for a device with no position (it gets 0, 0).
     */
    public Location(JSONArray coordinates, String roomAddress, long deviceIdentifier) throws JSONException {
        // If the array has fewer than two entries, getDouble throws JSONException and the whole
        // constructor fails.
        if (coordinates != null) {
            this.x = coordinates.getDouble(0);
            this.y = coordinates.getDouble(1);
        }
        this.label2 = roomAddress;
        this.deviceId = deviceIdentifier;
    }
}
