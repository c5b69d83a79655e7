/*
 * Stores where devices sit on a room's floor plan in the room_devices table, and turns joined
 * query rows back into Location objects. addRoomDevice writes one placement, taking the room id
 * from label2 and the device id from deviceId; fromCursor reads those columns back into the same
 * fields, so a saved Location and a loaded one line up. The loaders and getAllDevices ask for
 * dotted columns from rd, d and r, while fromCursor and fromCursorBrief look them up under
 * underscore names such as rd_coordx. A projection and its reader must therefore be changed
 * together.
 */
package cz.dratemex.ihcmarf.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.model.Channel;
import cz.dratemex.ihcmarf.model.DeviceType;
import cz.dratemex.ihcmarf.model.Location;
import cz.dratemex.ihcmarf.model.Parameter;

import java.util.ArrayList;
import java.util.List;

public class RoomDeviceTable implements BaseColumns {
    public final static Uri contentUri = Uri.parse("content://" + DatabaseProvider.authority + "/room_devices");


    /**
     * Removes every placement in one room, matched on id_room.
     */
    public static void deleteByRoomId(String roomId) {
        Application.getAppContentResolver().delete(contentUri, "id_room=?", new String[]{roomId});
    }

    public static void clear() {
        Application.getAppContentResolver().delete(contentUri, null, null);
    }

    /**
     * Inserts without looking for an existing row, so adding the same device to a room twice gives
     * two placements.
     */
    public static void addRoomDevice(Location loc) {
        ContentValues cv = new ContentValues();
        cv.put("id_room", loc.label2);
        cv.put("coordx", loc.x);
        cv.put("coordy", loc.y);
        cv.put("id_device", loc.deviceId);

        Application.getAppContentResolver().insert(contentUri, cv);
    }


    /**
     * Selects only the four columns fromCursorBrief reads, for the placements in roomId.
     */
    public static CursorLoader getRoomDeviceCoordsLoader(Context ctx, String roomId) {


        String[] PROJECTION = new String[]{
                "d.server_id",
                "rd.coordx",
                "rd.coordy",
                "d.type"
        };

        String selection = "rd.id_room" + "=?";

        return new CursorLoader(ctx, contentUri, PROJECTION, selection, new String[]{String.valueOf(roomId)}, null);
    }

    /**
     * Projects every column fromCursor reads, including the three optional ones, and sorts the
     * rows by device name.
     */
    public static CursorLoader getRoomDeviceDetailsLoader(Context ctx, String roomId) {

        String[] PROJECTION = new String[]{
                "d.actions",
                "d.actionsInfo",
                "d.address",
                "d.favourite",
                "d.name",
                "d.product_type",
                "d.elan_ip",
                "d.server_id",
                "d.state",
                "d.oldState",
                "d.type",
                "d.primaryActions",
                "d.secondaryActions",
                "d.heatingDevices",
                "d.coolingDevices",

                "r.name",
                "rd.id_room",
                "rd.id_device",
                "rd.coordx",
                "rd.coordy"
        };

        String selection = "rd.id_room" + "=?";

        return new CursorLoader(ctx, contentUri, PROJECTION, selection, new String[]{String.valueOf(roomId)}, "d.name");
    }

    /**
     * Loads every placement in all rooms with no filter; an exception while converting a row is
     * printed, and the rows read before it are returned.
     */
    public static List<Location> getAllDevices() {

        String[] PROJECTION = new String[]{
                "d.actions",
                "d.actionsInfo",
                "d.address",
                "d.favourite",
                "d.name",
                "d.product_type",
                "d.elan_ip",
                "d.server_id",
                "d.state",
                "d.oldState",
                "d.type",
                "d.primaryActions",
                "d.secondaryActions",
                "d.heatingDevices",
                "d.coolingDevices",

                "r.name",
                "r.elan_type",

                "rd.id_room",
                "rd.id_device",
                "rd.coordx",
                "rd.coordy"
        };

        Cursor cursor = Application.getAppContentResolver().query(contentUri, PROJECTION, null, null, null);
        List<Location> devList = new ArrayList<Location>();
        try {
            while (cursor.moveToNext()) {
                devList.add(fromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return devList;
    }

    /**
     * Fills only the coordinates, server id and type. Every other Location field keeps its
     * default, so this suits the coordinates loader's cursor or any cursor with more columns.
     */
    public static Location fromCursorBrief(Cursor cursor) {
        Location loc = new Location();
        loc.x = cursor.getDouble(cursor.getColumnIndex("rd_coordx"));
        loc.y = cursor.getDouble(cursor.getColumnIndex("rd_coordy"));
        loc.serverId = cursor.getString(cursor.getColumnIndex("d_server_id"));
        loc.type = DeviceType.fromLabel(cursor.getString(cursor.getColumnIndex("d_type")));
        return loc;
    }

    /**
     * Reads the current row without moving the cursor. Columns found through getColumnIndex are
     * required, because a missing one gives index -1 and the read then fails; only the last three
     * fields are optional.
     */
    public static Location fromCursor(Cursor cursor) {
        Location loc = new Location();
        // actions, state and oldState are stored as serialized blobs and cast back to arrays;
        // state feeds primaryStates and oldState feeds secondaryStates.
        loc.actions = (Parameter[]) DeviceProvider.deserialize(cursor.getBlob(cursor.getColumnIndex("d_actions")));
        loc.primaryStates = (Channel[]) DeviceProvider.deserialize(cursor.getBlob(cursor.getColumnIndex("d_state")));
        loc.secondaryStates = (Channel[]) DeviceProvider.deserialize(cursor.getBlob(cursor.getColumnIndex("d_oldState")));
        loc.address = cursor.getString(cursor.getColumnIndex("d_address"));
        loc.label = cursor.getString(cursor.getColumnIndex("d_name"));
        loc.type = DeviceType.fromLabel(cursor.getString(cursor.getColumnIndex("d_type")));
        loc.productType = cursor.getString(cursor.getColumnIndex("d_product_type"));
        loc.primaryActions = cursor.getString(cursor.getColumnIndex("d_primaryActions"));
        loc.secondaryActions = cursor.getString(cursor.getColumnIndex("d_secondaryActions"));
        // rd_id_device fills deviceId, and further down also sequence and identifier.
        loc.deviceId = cursor.getInt(cursor.getColumnIndex("rd_id_device"));

        loc.label2 = cursor.getString(cursor.getColumnIndex("rd_id_room"));
        loc.description = cursor.getString(cursor.getColumnIndex("r_name"));
        loc.sequence = cursor.getLong(cursor.getColumnIndex("rd_id_device"));
        // Device.equals compares identifier, so a location matches the device it places.
        loc.identifier = loc.sequence;
        loc.x = cursor.getDouble(cursor.getColumnIndex("rd_coordx"));
        loc.y = cursor.getDouble(cursor.getColumnIndex("rd_coordy"));

        loc.serverId = cursor.getString(cursor.getColumnIndex("d_server_id"));
        loc.elanIp = cursor.getString(cursor.getColumnIndex("d_elan_ip"));

        // the following columns may be missing from the projection
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException for a column the cursor lacks;
            // the catch swallows it, so the field keeps its default.
            loc.coolingDevices = cursor.getString(cursor.getColumnIndexOrThrow("d_coolingDevices"));
        } catch (IllegalArgumentException ex) {
        }

        try {
            loc.actionsInfo = cursor.getString(cursor.getColumnIndexOrThrow("d_actionsInfo"));
        } catch (IllegalArgumentException ex) {
        }

        try {
            loc.heatingDevices = cursor.getString(cursor.getColumnIndexOrThrow("d_heatingDevices"));
        } catch (IllegalArgumentException ex) {
        }



        return loc;
    }
}
