/*
 * Creates the SQLite schema behind the app's content provider: seventeen tables for rooms,
 * devices, scenes, cameras, schedules, energy data and related records. SQLiteOpenHelper calls
 * onCreate when the database file is first made. It calls onUpgrade when the stored version is
 * older than 85. The upgrade does not migrate anything: it resets two configuration preferences,
 * drops every table and rebuilds the empty schema through onCreate.
 */
package cz.dratemex.ihcmarf.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cz.dratemex.ihcmarf.common.AppPreferences;

class DatabaseHelper extends SQLiteOpenHelper {

    final DatabaseProvider provider;

    DatabaseHelper(DatabaseProvider provider, Context context) {
        // The database file is "temp.db", with the default cursor factory and schema version 85.
        // Raising this number makes every existing install run onUpgrade, which erases all stored
        // rows.
        super(context, "temp.db", null, 85);
        this.provider = provider;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Every statement uses "if not exists", so running onCreate on a database that already has
        // a table leaves that table and its columns untouched. Columns declared server_id unique
        // reject a second row with the same id, which is why DeviceProvider.save checks for an
        // existing row before choosing insert or update.
        database.execSQL("create table if not exists rooms (_id integer primary key autoincrement,name text not null,server_id text unique, floorplan text, temp_source integer, type text, elanIp text, elan_type text);");
        // The blob columns hold Java-serialized objects written by DeviceProvider.serialize. The
        // boolean columns store 0 or 1.
        database.execSQL("create table if not exists devices (_id integer primary key autoincrement, name text not null, type text, server_id text unique, product_type text, elan_ip text, product text, vendor text, description text, address text, state blob, actions blob, actionsInfo text, oldState blob, favourite boolean default 0, primaryActions text, secondaryActions text, schedule text, holiday_schedule text, heatingDevices text, coolingDevices text, temperatureSensor blob, temperatureOffset real, zone blob, combiMaxTemp real, isWidget boolean);");
        // Rooms and devices are linked only by the id_room text and id_device integer values, with
        // no foreign keys, so deleting a device leaves its rows here.
        database.execSQL("create table if not exists room_devices (_id integer primary key autoincrement,id_room text not null, coordx real, coordy real, id_device integer);");
        database.execSQL("create table if not exists elan (_id integer primary key  autoincrement, ip text, name text, mac_address text, port integer, fw_version string, hw_version integer, isSelected boolean, api_version string, changes_counter integer, ws_url text, configuration_url text, devices_url text, rooms_url text, floorplan_url text, scenes_url text, ir_url text, energy_url text, giom_url text, temperature_url text, active_energy boolean, active_giom boolean, temp_sources text, temp_schedules text, elan_type text);");
        database.execSQL("create table if not exists scenes (_id integer primary key autoincrement, name text not null, actions blob,  server_id text unique, elan_ip text, isWidget boolean);");
        database.execSQL("create table if not exists floorplans (_id integer primary key autoincrement, name text not null unique, url text);");
        database.execSQL("create table if not exists productTypes (_id integer primary key autoincrement, name text not null unique);");
        database.execSQL("create table if not exists deviceTypes (_id integer primary key autoincrement, name text not null unique);");
        database.execSQL("create table if not exists cameras (_id integer primary key  autoincrement,name text not null unique,user_name text,password text,stream text,left text,right text,up text,down text,zoom_in text,zoom_out text,video text, rawUrl text, type text, audio text);");
        database.execSQL("create table if not exists roomTypes (_id integer primary key autoincrement, name text not null unique);");
        database.execSQL("create table if not exists heatSource (_id integer primary key autoincrement, name text, source_type text, areas text, server_id text unique, device text, elan_ip text);");
        database.execSQL("create table if not exists tempSchedule (_id integer primary key autoincrement, name text, hysteresis real, modes text, server_id text unique, schedule text, elan_ip text);");
        database.execSQL("create table if not exists doorbell (_id integer primary key  autoincrement, type integer, name text, sipName text unique, url text, username text, password text, switchCode integer);");
        // DeviceProvider reads and writes this table through IpTable.contentUri. The password is
        // stored as text and parsed back to an int when read.
        database.execSQL("create table if not exists ips (_id integer primary key  autoincrement, port integer, ip text, name text unique, isCu boolean, isSelected boolean, password text, token text, last_communication integer, device_time text, timezone_offset integer, fw_version text);");
        database.execSQL("create table if not exists deviceSchedule (_id integer primary key autoincrement, name text, modes text, server_id text unique, schedule text, type text, devices text, elanIP text);");
        database.execSQL("create table if not exists meterPoints (_id integer primary key autoincrement, name text unique, visible boolean, value text, period_values blob, actual_data blob, record blob);");
        database.execSQL("create table if not exists prices (_id integer primary key autoincrement, energy_type text, valid_from integer, valid_to integer, default_price real, price real, price_t1 real, price_t2 real, price_t3 real, price_t4 real);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The configuration counter becomes -1 and the configuration URL empty together with the
        // wipe below, so neither value outlives the data that the drops remove.
        AppPreferences.INSTANCE.putInt("config_counter", Integer.valueOf(-1));
        AppPreferences.INSTANCE.putString("CONFIGURATION_URL", "");

        // This list must name every table that onCreate creates. Because onCreate uses "if not
        // exists", a table left off this list would keep its old columns after an upgrade.
        database.execSQL("DROP TABLE IF EXISTS elan");
        database.execSQL("DROP TABLE IF EXISTS rooms");
        database.execSQL("DROP TABLE IF EXISTS devices");
        database.execSQL("DROP TABLE IF EXISTS room_devices");
        database.execSQL("DROP TABLE IF EXISTS scenes");
        database.execSQL("DROP TABLE IF EXISTS floorplans");
        database.execSQL("DROP TABLE IF EXISTS productTypes");
        database.execSQL("DROP TABLE IF EXISTS deviceTypes");
        database.execSQL("DROP TABLE IF EXISTS cameras");
        database.execSQL("DROP TABLE IF EXISTS roomTypes");
        database.execSQL("DROP TABLE IF EXISTS heatSource");
        database.execSQL("DROP TABLE IF EXISTS tempSchedule");
        database.execSQL("DROP TABLE IF EXISTS doorbell");
        database.execSQL("DROP TABLE IF EXISTS ips");
        database.execSQL("DROP TABLE IF EXISTS deviceSchedule");
        database.execSQL("DROP TABLE IF EXISTS meterPoints");
        database.execSQL("DROP TABLE IF EXISTS prices");

        // This rebuilds every table empty at the new version. SQLiteOpenHelper runs onUpgrade
        // inside a transaction, so the drops and creates are committed together.
        onCreate(database);
    }
}
