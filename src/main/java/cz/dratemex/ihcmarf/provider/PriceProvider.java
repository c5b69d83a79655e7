/*
 * Stores price entries through the content provider and reads them back sorted by the start of
 * validity. Rows are only inserted or deleted in bulk, never updated. Loading a price file again
 * therefore needs deleteAll before its entries are saved, or the old rows stay next to the new
 * ones.
 */
package cz.dratemex.ihcmarf.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.model.EnergyRecord;
import cz.dratemex.ihcmarf.model.PriceEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored prices of the energy meter's price file, one row per medium and period.
 */
public class PriceProvider {

    public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.authority + "/prices");

    public static void save(PriceEntry entry) {
        ContentValues values = new ContentValues();
        // The type is stored by its enum name, the form valueOf needs when query reads it back. A
        // null type is stored as SQL null.
        values.put("energy_type", entry.energyType == null ? null : entry.energyType.name());
        values.put("valid_from", entry.validFrom);
        values.put("valid_to", entry.validTo);
        values.put("default_price", entry.defaultPrice);
        values.put("price", entry.price);
        values.put("price_t1", entry.priceT1);
        values.put("price_t2", entry.priceT2);
        values.put("price_t3", entry.priceT3);
        values.put("price_t4", entry.priceT4);
        Application.getAppContentResolver().insert(contentUri, values);
    }

    public static void deleteAll() {
        Application.getAppContentResolver().delete(contentUri, null, null);
    }

    public static List<PriceEntry> getAll() {
        return query(null, null);
    }

    public static List<PriceEntry> getPrices(EnergyRecord.EnergyType type) {
        // String.valueOf gives the enum name, matching what save wrote. A null type becomes the
        // text "null", which matches no row, since untyped rows hold SQL null.
        return query("energy_type=?", new String[]{String.valueOf(type)});
    }

    private static List<PriceEntry> query(String selection, String[] selectionArgs) {
        List<PriceEntry> prices = new ArrayList<PriceEntry>();
        // Entries come back with the earliest validFrom first, whatever filter is used.
        Cursor cursor = Application.getAppContentResolver().query(contentUri, null, selection, selectionArgs, "valid_from ASC");
        if (cursor == null) {
            return prices;
        }
        try {
            while (cursor.moveToNext()) {
                PriceEntry entry = new PriceEntry();
                String type = cursor.getString(cursor.getColumnIndex("energy_type"));
                // A stored name that matches no constant makes valueOf throw
                // IllegalArgumentException. That ends the read, after the cursor has been closed.
                entry.energyType = type == null ? null : EnergyRecord.EnergyType.valueOf(type);
                entry.validFrom = cursor.getLong(cursor.getColumnIndex("valid_from"));
                entry.validTo = cursor.getLong(cursor.getColumnIndex("valid_to"));
                entry.defaultPrice = cursor.getDouble(cursor.getColumnIndex("default_price"));
                entry.price = cursor.getDouble(cursor.getColumnIndex("price"));
                entry.priceT1 = cursor.getDouble(cursor.getColumnIndex("price_t1"));
                entry.priceT2 = cursor.getDouble(cursor.getColumnIndex("price_t2"));
                entry.priceT3 = cursor.getDouble(cursor.getColumnIndex("price_t3"));
                entry.priceT4 = cursor.getDouble(cursor.getColumnIndex("price_t4"));
                prices.add(entry);
            }
        } finally {
            cursor.close();
        }
        return prices;
    }
}
