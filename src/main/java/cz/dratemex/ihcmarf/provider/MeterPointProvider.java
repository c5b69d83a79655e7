/*
 * Persists energy meter points through the content provider, keyed by point name, and reads them
 * back as EnergyRecords. save writes every column. saveValue, savePeriodValues and saveActualData
 * update only part of a row that already exists, and change nothing for an unsaved name, so save
 * must come first. Every read goes through query, which rebuilds records from their blobs and lays
 * the separate columns over them. The getters then filter by visibility and by name patterns that
 * tell main points apart from period, offset and status points.
 */
package cz.dratemex.ihcmarf.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.model.EnergyRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored meter points of the energy meter, one row per point name, in the order of the meter's
 * export file. The whole record is kept as a blob; the current value, the period values and the
 * actual data have columns of their own so that each can be saved alone.
 */
public class MeterPointProvider {

    public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.authority + "/meterPoints");

    /**
     * A name that contains any of these fragments anywhere is not a main point.
     */
    private static final String[] PERIOD_TOKENS = {"LH", "LD", "LW", "LM", "LY"};

    /**
     * Inserts the record, or updates the row of the same name in place.
     */
    public static void save(EnergyRecord record) {
        ContentValues values = new ContentValues();
        values.put("name", record.name);
        values.put("visible", record.visible);
        values.put("value", record.value);
        values.put("period_values", DeviceProvider.serialize(record.periodValues));
        values.put("actual_data", DeviceProvider.serialize(record.actualData));
        values.put("record", DeviceProvider.serialize(record));

        // Update first and insert only when no row matched, so repeated saves of one name keep a
        // single row.
        if (Application.getAppContentResolver().update(contentUri, values, "name=?", new String[]{String.valueOf(record.name)}) == 0) {
            Application.getAppContentResolver().insert(contentUri, values);
        }
    }

    /**
     * Rewrites the value column and the blob together, because query takes the value from its
     * column but everything else, such as the offset, from the blob.
     */
    public static void saveValue(EnergyRecord record) {
        ContentValues values = new ContentValues();
        values.put("value", record.value);
        // the offset read from the meter is kept in the record itself
        values.put("record", DeviceProvider.serialize(record));
        Application.getAppContentResolver().update(contentUri, values, "name=?", new String[]{String.valueOf(record.name)});
    }

    /**
     * Only period_values changes; query later copies these values into the record's day, week,
     * month and year fields.
     */
    public static void savePeriodValues(EnergyRecord record) {
        ContentValues values = new ContentValues();
        values.put("period_values", DeviceProvider.serialize(record.periodValues));
        Application.getAppContentResolver().update(contentUri, values, "name=?", new String[]{String.valueOf(record.name)});
    }

    public static void saveActualData(EnergyRecord record) {
        ContentValues values = new ContentValues();
        values.put("actual_data", DeviceProvider.serialize(record.actualData));
        Application.getAppContentResolver().update(contentUri, values, "name=?", new String[]{String.valueOf(record.name)});
    }

    /**
     * Every stored point, or null when none is stored.
     */
    public static EnergyRecord[] getAll() {
        // Callers of getAll see an empty table as null. getEnergyRecords returns the same rows but
        // gives an empty array instead.
        List<EnergyRecord> records = query(null, null);
        return records.isEmpty() ? null : records.toArray(new EnergyRecord[records.size()]);
    }

    /**
     * Every stored point, for the energy screens; empty when none is stored.
     */
    public static EnergyRecord[] getEnergyRecords() {
        List<EnergyRecord> records = query(null, null);
        return records.toArray(new EnergyRecord[records.size()]);
    }

    /**
     * Every stored point with the hidden period points, or only the visible ones.
     */
    public static EnergyRecord[] getRecords(boolean withHidden) {
        // The visible column is compared with "1", the integer form in which SQLite stores a true
        // boolean.
        List<EnergyRecord> records = withHidden ? query(null, null) : query("visible=?", new String[]{"1"});
        return records.toArray(new EnergyRecord[records.size()]);
    }

    /**
     * The meter points themselves: no period (LH, LD, LW, LM, LY), offset or status points.
     */
    public static EnergyRecord[] getMainRecords(boolean withHidden) {
        List<EnergyRecord> main = new ArrayList<EnergyRecord>();
        for (EnergyRecord record : getRecords(withHidden)) {
            if (isMain(record)) {
                main.add(record);
            }
        }
        return main.toArray(new EnergyRecord[main.size()]);
    }

    /**
     * The points whose history is downloaded: the main ones.
     */
    public static EnergyRecord[] getHistoryRecords() {
        // Hidden points are never included, so history is fetched only for visible main points.
        return getMainRecords(false);
    }

    /**
     * The historyMissing flag has no column of its own, so it comes from the stored blob.
     */
    public static EnergyRecord[] getRecordsWithMissingHistory() {
        List<EnergyRecord> missing = new ArrayList<EnergyRecord>();
        for (EnergyRecord record : getHistoryRecords()) {
            if (record.historyMissing) {
                missing.add(record);
            }
        }
        return missing.toArray(new EnergyRecord[missing.size()]);
    }

    /**
     * The main point that a period or offset point belongs to: its name contains the main
     * point's name or offset name. Null when there is none.
     */
    public static EnergyRecord findParent(EnergyRecord child, boolean withHidden) {
        // Only main points are candidates, in _id order, and the first whose name or offset name
        // occurs in the child's name wins. For example, a child "E1LD" matches a main point "E1".
        for (EnergyRecord record : getMainRecords(withHidden)) {
            // Points without a name are skipped, and a main point given as child is never matched
            // with itself.
            if (record.name == null || record.name.equals(child.name)) {
                continue;
            }
            // An empty offset name is skipped, because every name contains the empty string.
            if (child.name.contains(record.name)
                    || (record.offsetName != null && record.offsetName.length() > 0 && child.name.contains(record.offsetName))) {
                return record;
            }
        }
        return null;
    }

    private static boolean isMain(EnergyRecord record) {
        String name = record.name;
        // These are substring tests, so OFFSET, OST or STATUS anywhere in the name excludes the
        // point, not only at its end.
        if (name == null || name.contains("OFFSET") || name.contains("OST") || name.contains("STATUS")) {
            return false;
        }
        for (String token : PERIOD_TOKENS) {
            if (name.contains(token)) {
                return false;
            }
        }
        return true;
    }

    private static List<EnergyRecord> query(String selection, String[] selectionArgs) {
        List<EnergyRecord> records = new ArrayList<EnergyRecord>();
        // Sorting by _id means an update in place keeps a point's position in the list.
        Cursor cursor = Application.getAppContentResolver().query(contentUri, null, selection, selectionArgs, "_id ASC");
        // A null cursor gives an empty list, so getAll returns null and the other getters return
        // empty arrays.
        if (cursor == null) {
            return records;
        }
        try {
            while (cursor.moveToNext()) {
                EnergyRecord record = (EnergyRecord) DeviceProvider.deserialize(cursor.getBlob(cursor.getColumnIndex("record")));
                // A null result from deserialize leaves the row out of the result.
                if (record == null) {
                    continue;
                }
                // The separate columns take precedence over the blob, because their own save
                // methods may have rewritten them after the blob was last written.
                record.value = cursor.getString(cursor.getColumnIndex("value"));
                double[] periodValues = (double[]) DeviceProvider.deserialize(cursor.getBlob(cursor.getColumnIndex("period_values")));
                // A null period array keeps the one from the blob.
                if (periodValues != null) {
                    record.periodValues = periodValues;
                }
                // period readings: L? is the current value, BL? the start of the period, 2L? the
                // start of the previous one
                record.dayCurrent = record.periodValues[3];
                record.dayStart = record.periodValues[4];
                record.previousDayStart = record.periodValues[5];
                record.weekCurrent = record.periodValues[6];
                record.weekStart = record.periodValues[7];
                record.previousWeekStart = record.periodValues[8];
                record.monthCurrent = record.periodValues[9];
                record.monthStart = record.periodValues[10];
                record.previousMonthStart = record.periodValues[11];
                record.yearCurrent = record.periodValues[12];
                record.yearStart = record.periodValues[13];
                record.previousYearStart = record.periodValues[14];
                // As with the period values, a null array keeps the blob's actual data.
                double[] actualData = (double[]) DeviceProvider.deserialize(cursor.getBlob(cursor.getColumnIndex("actual_data")));
                if (actualData != null) {
                    record.actualData = actualData;
                }
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }
}
