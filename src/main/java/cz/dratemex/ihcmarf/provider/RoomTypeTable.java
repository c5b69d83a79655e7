/*
 * Keeps the set of room type names in the roomTypes table. addRoomType inserts a name only when no
 * row has it yet. getRoomTypeNames reads all names back, deleteExceptNames keeps only the names in
 * a given list, and clear removes every row.
 */
package cz.dratemex.ihcmarf.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cz.dratemex.ihcmarf.common.Application;

import java.util.ArrayList;

public class RoomTypeTable {
    public final static Uri contentUri = Uri.parse("content://" + DatabaseProvider.authority+ "/roomTypes");

    public static void clear() {
        Application.getAppContentResolver().delete(contentUri, null, null);
    }

    public static void addRoomType(String roomType) {
        ContentValues cv = new ContentValues();
        cv.put("name", roomType);
        if(!existsByName(String.valueOf(roomType))) {
            Application.getAppContentResolver().insert(contentUri, cv);
        }
    }

    private static boolean existsByName(String roomType) {
        Cursor c = Application.getAppContentResolver().query(contentUri, new String[]{"name"}, "name=?", new String[]{roomType}, null);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * Unlike the product type list, no name is excluded and no sort order is requested, so the
     * names come back in whatever order the provider returns them.
     */
    public static String[] getRoomTypeNames() {
        Cursor cursor = Application.getAppContentResolver().query(contentUri, new String[]{"name"}, null, null, null);
        // The array is sized from the row count and filled by cursor position; with no rows, the
        // empty array is returned before the loop.
        String[] typeNames = new String[cursor.getCount()];
        try {
            if(!cursor.moveToFirst()) return typeNames;
            do {
                typeNames[cursor.getPosition()] = cursor.getString(cursor.getColumnIndex("name"));
            } while(cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return typeNames;
    }

    /**
     * Builds one name!=? clause per entry and joins them with AND, so for [kitchen, hall] every
     * row with any other name is deleted.
     */
    public static void deleteExceptNames(ArrayList<String> newNames) {
        StringBuilder selection = new StringBuilder();
        for(int i = 0; i < newNames.size(); i++) {
            selection.append("name!=? AND ");
        }

        if(selection.toString().contains(" AND ")) {
            selection = new StringBuilder(selection.toString().substring(0, selection.toString().lastIndexOf(" AND ")));
        }

        Application.getAppContentResolver().delete(contentUri, selection.toString() , (String[]) newNames.toArray(new String[]{}));
    }
}
