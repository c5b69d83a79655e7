/*
 * Maps Room objects to and from the rooms table, keyed by server_id, which holds the room's
 * address. saveRoom inserts or updates a row depending on whether that server id is already
 * stored, and fromCursor turns each query row back into a Room. The list methods and loaders
 * differ only in whether rooms of elan_type ir are left out and in whether rows come through a
 * loader. deleteExceptServerIds removes rooms that are absent from a newly received list, and
 * updateTempSource changes one column without rewriting the room.
 */
package cz.dratemex.ihcmarf.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.model.Room;
import cz.dratemex.ihcmarf.model.RoomType;

import java.util.ArrayList;
import java.util.List;

public class RoomTable implements BaseColumns {
    public final static Uri contentUri = Uri.parse("content://" + DatabaseProvider.authority + "/rooms");

    public static void deleteByServerId(String roomId) {
        Application.getAppContentResolver().delete(contentUri, "server_id=?", new String[]{roomId});
    }

    public static void clear() {
        Application.getAppContentResolver().delete(contentUri, null, null);
    }

    /**
     * Returns null when no row matches; if several rows share the server id, the loop keeps the
     * last one read.
     */
    public static Room getRoomByServerId(String serverId) {
        Room room = null;
        String[] PROJECTION = {_ID, "name", "server_id", "floorplan", "type", "floorplan", "temp_source", "elanIp", "elan_type"};
        Cursor cursor = Application.getAppContentResolver().query(contentUri, PROJECTION, "server_id=?", new String[]{serverId}, null);
        while (cursor.moveToNext()) {
            room = RoomTable.fromCursor(cursor);
        }
        cursor.close();
        return room;
    }

    /**
     * Runs count(*) aliased as count and reads column 0 of the single result row.
     */
    public static int count() {
        Cursor cursor = Application.getAppContentResolver().query(contentUri, new String[]{"count(*) AS count"}, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Changes only temp_source, on the rows whose server_id equals roomServerId; the room's other
     * columns stay as saved.
     */
    public static void updateTempSource(long tempSourceId, String roomServerId) {
        ContentValues cv = new ContentValues();
        cv.put("temp_source", tempSourceId);
        Application.getAppContentResolver().update(contentUri, cv, "server_id=?", new String[]{roomServerId});
    }

    /**
     * Matches on server_id and writes the label, type label, floor plan path and floorId each
     * time. temp_source is reset to 0 on every save, which clears a value set through
     * updateTempSource.
     */
    public static void saveRoom(Room room) {

            ContentValues cv = new ContentValues();
            cv.put("name", room.label);
            cv.put("server_id", room.address);
            cv.put("type", room.roomType.getLabel());
            cv.put("floorplan", room.imagePath);
            cv.put("temp_source", 0);
            cv.put("elanIp", room.floorId);
            // elan_type is written only when radioProtocol is set, so an update with a null
            // protocol keeps the stored value, and an insert leaves the column unset.
            if (room.radioProtocol != null) {
                cv.put("elan_type", room.radioProtocol);
            }

            if (existsByServerId(room.address)) {
                Application.getAppContentResolver().update(contentUri, cv, "server_id=?", new String[]{String.valueOf(room.address)});

            } else {
                Application.getAppContentResolver().insert(contentUri, cv);
            }

    }

    private static boolean existsByServerId(String serverId) {
        Cursor c = Application.getAppContentResolver().query(contentUri, new String[]{"server_id"}, "server_id=?", new String[]{String.valueOf(serverId)}, null);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public static CursorLoader getRoomsLoader(Context ctx) {

        String[] PROJECTION = new String[]{
                _ID,
                "name",
                "server_id",
                "floorplan",
                "type",
                "floorplan",
                "temp_source",
                "elanIp",
                "elan_type",
        };

        // In SQL, elan_type!=? is not true when elan_type is NULL, so rooms with no stored type
        // are left out along with ir rooms.
        String selection = "elan_type!=?";
        String[] selectionArgs = {"ir"};
        return new CursorLoader(ctx, contentUri, PROJECTION, selection, selectionArgs, "name ASC");
    }

    /**
     * Same columns and order as getRoomsLoader but with no filter, so ir rooms and rooms without a
     * type are included.
     */
    public static CursorLoader getAllRoomsLoader(Context ctx) {

        String[] PROJECTION = new String[]{
                _ID,
                "name",
                "server_id",
                "floorplan",
                "type",
                "floorplan",
                "temp_source",
                "elanIp",
                "elan_type",
        };

        return new CursorLoader(ctx, contentUri, PROJECTION, null, null, "name ASC");
    }

    /**
     * Closes the cursor it is given, so the caller must not use it afterwards; an exception while
     * converting is printed, and the rooms read before it are returned.
     */
    public static List<Room> toRoomList(Cursor cursor) {
        List<Room> result = new ArrayList<Room>();
        try {
            while (cursor.moveToNext()) {
                result.add(RoomTable.fromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return result;
    }


    public static List<Room> getRooms() {
        List<Room> roomList = new ArrayList<Room>();
        String[] PROJECTION = new String[]{
                _ID,
                "name",
                "server_id",
                "floorplan",
                "type",
                "floorplan",
                "temp_source",
                "elanIp",
                "elan_type"
        };

        Cursor cursor = Application.getAppContentResolver().query(contentUri, PROJECTION, null, null, "name ASC");
        while (cursor.moveToNext()) {
            roomList.add(RoomTable.fromCursor(cursor));
        }
        cursor.close();
        return roomList;
    }

    public static List<Room> getRoomsExcludingIr() {
        List<Room> roomList = new ArrayList<Room>();
        String[] PROJECTION = new String[]{
                _ID,
                "name",
                "server_id",
                "floorplan",
                "type",
                "floorplan",
                "temp_source",
                "elanIp",
                "elan_type"
        };

        // Same filter as getRoomsLoader, so rooms whose elan_type is NULL are excluded here as
        // well; the query runs at once instead of through a loader.
        Cursor cursor = Application.getAppContentResolver().query(contentUri, PROJECTION, "elan_type!=?", new String[]{"ir"}, "name ASC");
        while (cursor.moveToNext()) {
            roomList.add(RoomTable.fromCursor(cursor));
        }
        cursor.close();

        return roomList;
    }

    /**
     * name, server_id, type, floorplan and temp_source are required columns; elanIp and elan_type
     * are read only when the cursor has them.
     */
    public static Room fromCursor(Cursor c) {
        Room room = new Room();
        room.label = c.getString(c.getColumnIndex("name"));
        room.address = c.getString(c.getColumnIndex("server_id"));
        // The stored label goes through RoomType.fromLabel, the reverse of the getLabel call in
        // saveRoom.
        room.roomType = RoomType.fromLabel(c.getString(c.getColumnIndex("type")));
        room.imagePath = c.getString(c.getColumnIndex("floorplan"));
        // rowId receives the temp_source column, not _ID.
        room.rowId = (c.getLong(c.getColumnIndex("temp_source")));
        if (c.getColumnIndex("elanIp") != -1) {
            room.floorId = c.getString(c.getColumnIndex("elanIp"));
        }

        if (c.getColumnIndex("elan_type") != -1) {
            room.radioProtocol = c.getString(c.getColumnIndex("elan_type"));
        }
        return room;
    }

    /**
     * Deletes every room whose server_id matches none of newServerIds; for [7, 9] the selection is
     * server_id!=? AND server_id!=?, bound to 7 and 9.
     */
    public static void deleteExceptServerIds(ArrayList<String> newServerIds) {
        StringBuilder selection = new StringBuilder();
        for (int i = 0; i < newServerIds.size(); i++) {
            selection.append("server_id!=? AND ");
        }

        if (selection.toString().contains(" AND ")) {
            // Trims the final " AND " that the loop adds after the last clause.
            selection = new StringBuilder(selection.toString().substring(0, selection.toString().lastIndexOf(" AND ")));
        }

        Application.getAppContentResolver().delete(contentUri, selection.toString(), (String[]) newServerIds.toArray(new String[]{}));
    }

}
