/*
 * Stores weekly temperature schedules in the tempSchedule table, keyed by server_id. save takes
 * the server's JSON for one schedule and inserts or updates the row, storing the modes and
 * schedule objects as JSON text. fromCursor parses that text back through WeeklySchedule. The
 * column name fields below are used by every query, save and read here, so each method depends on
 * them for its column names.
 */
package cz.dratemex.ihcmarf.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.model.WeeklySchedule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TempScheduleTable implements BaseColumns {
    public final static Uri contentUri = Uri.parse("content://" + DatabaseProvider.authority+"/tempSchedule");

    /**
     * Column names shared by fromCursor, save, the lookups and the delete below.
     */
    public static String nameColumn = "name";
            public static String hysteresisColumn ="hysteresis" ;
    public static String modesColumn="modes";
            public static String serverIdColumn="server_id" ;
            public static String scheduleColumn="schedule";
            public static String elanIpColumn  = "elan_ip";

    /**
     * The server id becomes the schedule's label, hysteresis becomes defaultTemperature, and
     * elan_ip becomes description.
     */
    public static WeeklySchedule fromCursor(Cursor cursor) {
        WeeklySchedule schedule = new WeeklySchedule();
        schedule.name = cursor.getString(cursor.getColumnIndex(nameColumn));
        schedule.label = cursor.getString(cursor.getColumnIndex(TempScheduleTable.serverIdColumn));
        schedule.defaultTemperature = cursor.getDouble(cursor.getColumnIndex(hysteresisColumn));
        schedule.description = cursor.getString(cursor.getColumnIndex(elanIpColumn));

        // A JSONException from parsePoints also skips parseDays. Either way the error is printed
        // and the partly filled schedule is still returned.
        try {
            schedule.temperaturePoints = WeeklySchedule.parsePoints(cursor.getString(cursor.getColumnIndex(modesColumn)));
            schedule.days = WeeklySchedule.parseDays(cursor.getString(cursor.getColumnIndex(scheduleColumn)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return schedule;
    }

    /**
     * Expects label, modes as an object, hysteresis as a number and schedule as an object in data;
     * a missing or mistyped key throws JSONException before anything is written.
     */
    public static void save(JSONObject data, String serverId, String deviceElanIp) throws JSONException {
        ContentValues cv = new ContentValues();
        cv.put(TempScheduleTable.nameColumn,data.getString("label"));
        cv.put(TempScheduleTable.modesColumn,data.getJSONObject("modes").toString());
        cv.put(TempScheduleTable.hysteresisColumn,data.getDouble("hysteresis"));
        cv.put(TempScheduleTable.scheduleColumn,data.getJSONObject("schedule").toString());
        cv.put(TempScheduleTable.serverIdColumn, serverId);
        cv.put(TempScheduleTable.elanIpColumn, deviceElanIp);

        // A new server id inserts a row, and an existing one has all six columns overwritten.
        if(!existsByServerId(serverId))
            Application.getAppContentResolver().insert(contentUri, cv);
        else Application.getAppContentResolver().update(contentUri, cv, serverIdColumn+"=?", new String[]{String.valueOf(serverId)});
    }

    public static void clear() {
        Application.getAppContentResolver().delete(contentUri, null, null);
    }

    /**
     * Returns null when no row has this server id, and otherwise the schedule built from the first
     * matching row.
     */
    public static WeeklySchedule getByServerId(String key) {
        WeeklySchedule schedule = null;
        Cursor cursor =  Application.getAppContentResolver().query(contentUri,null,TempScheduleTable.serverIdColumn+"=?", new String[]{key}, null);
        try {
            if(!cursor.moveToFirst()) return schedule;
            schedule = TempScheduleTable.fromCursor(cursor);
        } finally {
            cursor.close();
        }
        return schedule;
    }

    /**
     * An exception while reading is printed, and the schedules read before it are returned.
     */
    public static List<WeeklySchedule> getAll() {
        List<WeeklySchedule> scheduleList = new ArrayList<WeeklySchedule>();
        Cursor cursor = Application.getAppContentResolver().query(contentUri, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                scheduleList.add(TempScheduleTable.fromCursor(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scheduleList;
    }

    public static void deleteByServerId(String serverId) {
            Application.getAppContentResolver().delete(contentUri,  TempScheduleTable.serverIdColumn + "=?", new String[]{serverId});
    }


    private static boolean existsByServerId(String scheduleServerId) {
        Cursor c = Application.getAppContentResolver().query(contentUri, new String[]{serverIdColumn}, serverIdColumn+"=?", new String[]{String.valueOf(scheduleServerId)}, null);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }
}
