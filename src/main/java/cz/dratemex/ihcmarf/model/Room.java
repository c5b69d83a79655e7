/*
 * Builds a room from the server's JSON and the "ip:port" address it came from. It fills in the
 * label, the type and the floorplan image, then takes the radio protocol from the stored panel in
 * ElanTable. rowId is never read from JSON and stays 0 until something else sets it.
 */
package cz.dratemex.ihcmarf.model;

import cz.dratemex.ihcmarf.provider.ElanTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A room of the panel. The fields follow the columns of RoomTable.
 */
public class Room implements Serializable {

    public String label;
    /**
     * The room's server id.
     */
    public String address;
    public RoomType roomType;
    /**
     * Title of the floorplan image, "null" when the room has none.
     */
    public String imagePath;
    /**
     * Row id of the device that gives the room's temperature, 0 when none.
     */
    public long rowId;
    /**
     * "ip:port" of the panel the room belongs to.
     */
    public String floorId;
    public String radioProtocol;

    public Room() {
    }

    /**
     * Reads {"id", "room info": {"label", "type"}, "floorplan": {"image"} | null}. The radio
     * protocol is that of the stored panel at elanAddress ("ip:port"), "rf" when it is unknown.
     */
    public Room(JSONObject json, String key, String elanAddress) throws JSONException {
        // Without an "id" field, the key the caller passes in becomes the server id.
        this.address = json.has("id") ? json.getString("id") : key;
        JSONObject info = json.getJSONObject("room info");
        this.label = info.getString("label");
        this.roomType = RoomType.fromLabel(info.optString("type", null));
        this.imagePath = "null";
        // A floorplan given as a plain value instead of an object is stored as its string form. An
        // object without "image" keeps the "null" text set above.
        if (json.has("floorplan") && !json.isNull("floorplan")) {
            Object floorplan = json.get("floorplan");
            if (floorplan instanceof JSONObject) {
                if (((JSONObject) floorplan).has("image")) {
                    this.imagePath = ((JSONObject) floorplan).getString("image");
                }
            } else {
                this.imagePath = floorplan.toString();
            }
        }
        this.floorId = elanAddress;
        String ip = elanAddress;
        // Cuts the text after the last colon, so "ip:port" is looked up as "ip". An address with
        // no colon is looked up as it is.
        if (ip != null && ip.lastIndexOf(":") != -1) {
            ip = ip.substring(0, ip.lastIndexOf(":"));
        }
        Elan panel = ElanTable.getByIp(ip);
        this.radioProtocol = panel != null && panel.elanType != null ? panel.elanType : "rf";
    }

    @Override
    public String toString() {
        return label;
    }
}
