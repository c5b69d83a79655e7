/*
 * Keeps the set of product type names in the productTypes table through the app's content
 * resolver. addProductType inserts a name only after a lookup finds no row with that name, so
 * repeated calls with one name leave a single row. getProductTypeNames reads the names back
 * sorted. deleteExceptNames cuts the table down to a given list, and clear removes every row.
 */
package cz.dratemex.ihcmarf.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.common.Application;

import java.util.ArrayList;

public class ProductTypeTable implements BaseColumns {
    public final static Uri contentUri = Uri.parse("content://" + DatabaseProvider.authority + "/productTypes");

    public static void clear() {
        Application.getAppContentResolver().delete(contentUri, null, null);
    }

    public static void addProductType(String productType) {
        ContentValues cv = new ContentValues();
        cv.put("name", productType);
        if (!existsByName(String.valueOf(productType))) {
            Application.getAppContentResolver().insert(contentUri, cv);
        }
    }

    private static boolean existsByName(String productType) {
        Cursor cursor = Application.getAppContentResolver().query(contentUri, new String[]{"name"}, "name=?", new String[]{productType}, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public static String[] getProductTypeNames() {
        String[] arr;
        // Rows named HeatCoolArea are left out of the result, and the rest come back in ascending
        // name order.
        Cursor cursor = Application.getAppContentResolver().query(contentUri, new String[]{"name"}, "name!=?", new String[]{"HeatCoolArea"}, "name ASC");
        // The array is sized from the row count and filled by cursor position, so index i holds
        // row i; with no rows the empty array is returned unchanged.
        arr = new String[cursor.getCount()];
        try {
            if (cursor.moveToFirst()) {
                while (true) {
                    arr[cursor.getPosition()] = cursor.getString(cursor.getColumnIndex("name"));
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } finally {
            cursor.close();
        }
        return arr;
    }

    /**
     * Deletes every row whose name equals none of newNames: each entry adds one name!=? clause,
     * the clauses are joined by AND, and the entries are the bound arguments, so for [a, b] the
     * selection is name!=? AND name!=?.
     */
    public static void deleteExceptNames(ArrayList<String> newNames) {
        StringBuilder selection = new StringBuilder();
        for (int i = 0; i < newNames.size(); i++) {
            selection.append("name!=? AND ");
        }
        // Drops the trailing " AND " that the loop leaves after the last clause.
        if (selection.toString().contains(" AND ")) {
            selection = new StringBuilder(selection.toString().substring(0, selection.toString().lastIndexOf(" AND ")));
        }
        Application.getAppContentResolver().delete(contentUri, selection.toString(), (String[]) newNames.toArray(new String[]{}));
    }
}
