/*
 * Static data-access helpers for the devices table, reached through DEVICES_URI, and for the
 * energy meter units in the ips table. They convert Device objects to ContentValues and back,
 * storing actions, channel states and the temperature sensor as Java-serialized blobs. Reads go
 * through fromCursor or basicFromCursor, which depend on the columns each query's projection
 * requests. Writes match rows by server_id or _id through the application-wide content resolver.
 * The DeviceInfo methods keep the unit last saved marked selected and clear that flag on every
 * other row.
 */
package cz.dratemex.ihcmarf.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.model.Channel;
import cz.dratemex.ihcmarf.model.ChannelType;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceInfo;
import cz.dratemex.ihcmarf.model.DeviceType;
import cz.dratemex.ihcmarf.model.Parameter;
import cz.dratemex.ihcmarf.model.ProductItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class DeviceProvider implements BaseColumns {
    /**
     * The authority comes from DatabaseProvider. Every device method below targets this URI, while
     * the unit methods use IpTable.contentUri.
     */
    public static final Uri DEVICES_URI = Uri.parse("content://" + DatabaseProvider.authority + "/devices");

    /**
     * Performs an upsert keyed by server_id: exists() checks for a row, then update or insert
     * follows. These are two separate resolver calls, not one atomic step.
     */
    public static void save(Device device) {
        ContentValues values = new ContentValues();
        values.put("actions", serialize(device.actions));
        values.put("actionsInfo", device.actionsInfo);
        values.put("name", device.label);
        values.put("type", device.type.getLabel());
        values.put("product", device.irProduct);
        values.put("elan_ip", device.key);
        values.put("vendor", device.irVendor);
        values.put("description", device.irDescription);
        values.put("server_id", device.serverId);
        values.put("product_type", device.productType);
        values.put("address", device.address);
        values.put("primaryActions", device.primaryActions);
        values.put("secondaryActions", device.secondaryActions);
        values.put("schedule", device.schedule);
        values.put("holiday_schedule", device.secondarySchedule);
        values.put("heatingDevices", device.heatingDevices);
        values.put("coolingDevices", device.coolingDevices);

        // A value of 0 means "not set" and the column is left out. An update then keeps the stored
        // value, and an insert leaves the column null. For example, an offset of 0.0 never
        // overwrites a stored 1.5.
        if (device.temperatureOffset != 0)
            values.put("temperatureOffset", Double.valueOf(device.temperatureOffset));

        if (device.maxTemp != 0)
            values.put("combiMaxTemp", Double.valueOf(device.maxTemp));

        if (device.temperatureSensor != null) {
            values.put("temperatureSensor", DeviceProvider.serialize(device.temperatureSensor));
        }

        // isWidget is written only when busy is false. save can clear the flag but never sets it;
        // setWidget is the call that writes true.
        if (!device.busy) {
            values.put("isWidget", Boolean.valueOf(device.busy));
        }

        if (exists(device.serverId)) {
            Application.getAppContentResolver().update(DEVICES_URI, values, "server_id=?", new String[]{String.valueOf(device.serverId)});
        } else {
            Application.getAppContentResolver().insert(DEVICES_URI, values);
        }
    }

    /**
     * Device.parseStates turns the JSON into channels, and their serialized array replaces the
     * state blob of the row with this server id. If no row matches, the update changes nothing.
     */
    public static void updateState(JSONObject state, String serverID)
    {
        getState(serverID);

        Channel[] newStates = Device.parseStates(state);

        ContentValues contentValues= new ContentValues();
        contentValues.put("state", serialize(newStates));

        for (Channel channel: newStates) {
            if (channel.type == ChannelType.locked) {
            boolean isLocked = channel.active;
            }
        }
        Application.getAppContentResolver().update(DEVICES_URI, contentValues, "server_id=?", new String[]{String.valueOf(serverID)});
    }

    /**
     * fromCursor reads this oldState blob back into secondaryStates.
     */
    public static void updateOldState(Channel[] oldState,  String serverID)
    {
        ContentValues contentValues= new ContentValues();
        contentValues.put("oldState", serialize(oldState));

        Application.getAppContentResolver().update(DEVICES_URI, contentValues, "server_id=?", new String[]{String.valueOf(serverID)});
    }

    public static boolean exists(String serverId) {
        String order = null;
        String selection = "server_id=?";

        Cursor cursor = Application.getAppContentResolver().query(DEVICES_URI, new String[]{"server_id"}, selection, new String[]{String.valueOf(serverId)}, order);

        // moveToFirst returns true as soon as one row matches. The cursor is closed in the finally
        // block whichever way the method returns.
        try { return cursor.moveToFirst(); }
        finally { cursor.close(); }
    }

    private static byte[] getState(String serverID)
    {
        String order = null;
        String selection = "server_id=?";

        Cursor cursor = Application.getAppContentResolver().query(DeviceProvider.DEVICES_URI, new String[]{"state"}, selection, new String[]{String.valueOf(serverID)}, order);

        try {
            if (cursor.moveToFirst())
                return cursor.getBlob(cursor.getColumnIndex("state"));
            return null;
        }
        finally { cursor.close(); }
    }

    public static Device getById(long id) {
        String order = null;
        String selection = "_id=?";

        // A null projection returns every column, so fromCursor can fill all of its optional
        // fields.
        Cursor cursor = Application.getAppContentResolver().query(DEVICES_URI, null, selection, new String[]{String.valueOf(id)}, order);

        try {
            if (cursor.moveToFirst())
                return fromCursor(cursor);
            return null;
        } finally {
            cursor.close();
        }
    }

    public static android.support.v4.content.CursorLoader loadAll(Context context)
    {
        String [] projection = new String[]{
                "name",
                "type",
                "server_id",
                "product_type",
                "elan_ip",
                "address",
                "state",
                "actions",
                "actionsInfo",
                "_id",
                "oldState"
        };

        // Rows whose product_type is NULL are excluded as well as 'IR' rows, because NULL != 'IR'
        // evaluates to NULL in SQL.
        return new android.support.v4.content.CursorLoader(context, DeviceProvider.DEVICES_URI, projection, "product_type!='IR'", null, "name ASC");

    }

    public static android.support.v4.content.CursorLoader loadByIds(Context context, Long... ids)
    {
        String [] projection = new String[]{
                "name",
                "type",
                "server_id",
                "product_type",
                "elan_ip",
                "address",
                "state",
                "actions",
                "actionsInfo",
                "_id",
                "oldState"
        };

        String selection = "";

        for(Long id : ids)
        {
            // The ids are written into the SQL text, so ids 4 and 9 give "_id=4 OR _id=9 OR ", and
            // the trailing separator is cut below. With no ids the selection stays empty.
            selection += "_id=" + id + " OR ";
        }

        if(selection.contains("OR"))
        {
            // lastIndexOf finds the final " OR ", which is always the trailing one, so exactly
            // that separator is removed.
            selection = selection.substring(0, selection.lastIndexOf(" OR "));
        }

        return new android.support.v4.content.CursorLoader(context, DeviceProvider.DEVICES_URI, projection, selection,  null, "name ASC");
    }

    public static android.support.v4.content.CursorLoader loadByServerIds(Context context, String... serverIds)
    {
            // This projection lacks state, oldState, actions and actionsInfo. Rows from this
            // loader suit basicFromCursor but not fromCursor.
            String [] projection = new String[]{
                    "name",
                    "type",
                    "server_id",
                    "product_type",
                    "address",
                    "elan_ip",
                    "_id"
            };

            String selection = "";

            for(String id : serverIds)
                {
                selection += "server_id=? OR ";
                }

            if(selection.contains("OR"))
            {
                selection = selection.substring(0, selection.lastIndexOf(" OR "));
            }
            // Each "?" is bound to the server id at the same position, so the selection and the
            // argument array always have the same length.
            return new android.support.v4.content.CursorLoader(context, DEVICES_URI, projection, selection, serverIds, "name ASC");
    }

    /**
     * Returns Device objects with only serverId set, one for each stored row whose id is among
     * those given. Passing null turns the selection into null and returns every device.
     */
    public static Device[] getByServerIds(ContentResolver contentResolver, String... serverIds)
    {
        String [] projection = new String[]{
                "server_id"
        };

        String selection = "";

        if (serverIds != null) {
            for(String each : serverIds)
            {
                selection += "server_id=? OR ";
            }
            if (selection.contains("OR")) {
                selection = selection.substring(0, selection.lastIndexOf(" OR "));
            }
        } else {
            selection = null;
        }
        String[] argument = serverIds;

        Cursor cursor = contentResolver.query(DEVICES_URI, projection, selection, argument, null);

        Device[] devices = new Device[cursor.getCount()];

        if ( cursor.moveToFirst() )
        {
            do {
                Device device = new Device();
                device.serverId = cursor.getString(cursor.getColumnIndex("server_id"));
                // getPosition runs from 0 to count - 1, so every slot of the array sized by
                // getCount is filled.
                devices[cursor.getPosition()] = device;
            } while ( cursor.moveToNext() );
        }

        cursor.close();
        return devices;
    }

    public static Device[] getAll(ContentResolver contentResolver)
    {
        String [] projection = new String[]{
                "name",
                "type",
                "server_id",
                "product_type",
                "elan_ip",
                "address",
                "state",
                "actions",
                "actionsInfo",
                "_id",
                "oldState"
        };

        String selection = null;

        // There is no sort order, so rows come back in whatever order the provider returns them.
        Cursor cursor = contentResolver.query(DEVICES_URI, null, selection, null, null);

        Device[] devices = new Device[cursor.getCount()];

        if ( cursor.moveToFirst() )
        {
            do {
                devices[cursor.getPosition()] = fromCursor(cursor);
            } while ( cursor.moveToNext() );
        }

        cursor.close();
        return devices;
    }

    /**
     * Returns the matching devices in the order of the given ids rather than the query's order.
     * The LinkedHashSet drops repeated ids and keeps each first occurrence. For example, ids [b,
     * a, b] become [b, a] and give [device b, device a]. Ids with no stored row are skipped.
     * Because server_id is unique, each returned row matches exactly one id, which fills devices2.
     */
    public static Device [] getByServerIdsOrdered(ContentResolver contentResolver, String[] serverIds)
    {
        String [] projection = new String[]{
                "name",
                "type",
                "server_id",
                "product_type",
                "elan_ip",
                "address",
                "state",
                "oldState",
                "actions",
                "actionsInfo",
                "_id"
        };

        String selection = "";

        for(String each : serverIds)
        {
            selection += " server_id=? OR ";
        }

        if(selection.contains("OR"))
        {
            selection = selection.substring(0, selection.lastIndexOf(" OR "));
        }

        String[] argument = serverIds;

        Cursor cursor = contentResolver.query(DEVICES_URI, projection, selection, argument, null);

        Device[] devices = new Device[cursor.getCount()];
        Device[] devices2 = new Device[cursor.getCount()];

        if ( cursor.moveToFirst() )
        {
            do {
                devices[cursor.getPosition()] = fromCursor(cursor);
            } while ( cursor.moveToNext() );
        }

        int index = 0;

        Set<String> orderedServerIds = new LinkedHashSet<String>();
        orderedServerIds.addAll(Arrays.asList(serverIds));

        for (String serverId : orderedServerIds) {

            for (Device device : devices) {
                if(device.serverId.equals(serverId))
                {
                    devices2[index] = device;
                    index++;
                }
            }
        }

        cursor.close();
        return devices2;
    }

    /**
     * Always returns a Device, even when no row matches. In that case identifier and type keep the
     * values new Device() gave them, so the result is never null.
     */
    public static Device getIdAndTypeByServerId(String serverId) {
        String[] projection = new String[] { "_id", "type" };
        String selection = "server_id=?";

        String[] argument = new String[]{serverId};
        Cursor cursor = Application.getAppContentResolver().query(DEVICES_URI, projection, selection, argument, null);
        Device device = new Device();
        if ( cursor.moveToFirst() )
        {
            device.identifier = cursor.getLong(cursor.getColumnIndex("_id"));
            device.type = DeviceType.fromLabel(cursor.getString(cursor.getColumnIndex("type")));
        }
        cursor.close();
        return device;
    }

    public static Device getByServerId(String serverId) {
        String order = null;
        String selection = "server_id=?";

        // Reads the first matching row with every column, or returns null when no row matches.
        Cursor cursor = Application.getAppContentResolver().query(DEVICES_URI, null, selection, new String[]{serverId}, order);

        try {
            if (cursor.moveToFirst())
                return fromCursor(cursor);
            return null;
        } finally { cursor.close(); }
    }

    public static Device getByName(String name) {
        String order = null;
        String selection = "name=?";

        // The name column is not unique, so when several devices share a name, only the first row
        // the provider returns is used.
        Cursor cursor = Application.getAppContentResolver().query(DEVICES_URI, null, selection, new String[]{name}, order);

        try {
            if (cursor.moveToFirst()) {
                return fromCursor(cursor);
            }

            return null;
        }
        finally { cursor.close(); }
    }

    /**
     * Returns Device objects with only identifier and primaryStates filled. An empty id array
     * returns an empty list without running a query. As in loadByIds, the ids are written into the
     * selection text.
     */
    public static List getStatesByIds(Long... ids) {
        List devices = new ArrayList();

        if (ids.length != 0) {
            String [] projection  = new String[]{
                    "_id",
                    "state",
                    "zone"
            };

            String selection = "";
            for(Long id : ids) {
                selection += "_id=" + id + " OR ";
            }

            if(selection.contains("OR")) {
                selection = selection.substring(0, selection.lastIndexOf(" OR "));
            }

            Cursor cursor = Application.getAppContentResolver().query(DEVICES_URI, projection, selection, null, null);

            while(cursor.moveToNext()) {
                Device object = new Device();
                object.identifier = cursor.getLong(cursor.getColumnIndex("_id"));
                object.primaryStates = (Channel[]) deserialize(cursor.getBlob(cursor.getColumnIndex("state")));
                devices.add(object);
            }
            cursor.close();
        }
        return devices;
    }

    public static Device[] getWithTemperatureSensor(ContentResolver contentResolver) {
        String [] projection = new String[]{
                "name",
                "type",
                "server_id",
                "product_type",
                "address",
                "state",
                "oldState",
                "actions",
                "_id"
        };

        // Selects the rows whose temperatureSensor blob is set, which save writes only for a
        // non-null sensor.
        String selection = "temperatureSensor NOT NULL";
        String[] argument = null;

        Cursor cursor = contentResolver.query(DEVICES_URI, null, selection, argument, null);

        Device[] devices = new Device[cursor.getCount()];

        if ( cursor.moveToFirst() )
        {
            do {
                devices[cursor.getPosition()] = fromCursor(cursor);
            } while ( cursor.moveToNext() );
        }

        cursor.close();
        return devices;
    }

    /**
     * The first nine columns are read without checking: getColumnIndex returns -1 for a missing
     * column, and reading index -1 throws. Every other column is read only when the projection
     * includes it. A null blob deserializes to null, and isWidget becomes true for any stored
     * value above 0.
     */
    public static Device fromCursor(Cursor cursor) {
        Device device = new Device();
        device.actions = (Parameter[])deserialize(cursor.getBlob(cursor.getColumnIndex("actions")));
        device.secondaryStates = (Channel[])deserialize(cursor.getBlob(cursor.getColumnIndex("oldState")));
        device.primaryStates = (Channel[])deserialize(cursor.getBlob(cursor.getColumnIndex("state")));
        device.address = cursor.getString(cursor.getColumnIndex("address"));
        device.label = cursor.getString(cursor.getColumnIndex("name"));
        device.type = DeviceType.fromLabel(cursor.getString(cursor.getColumnIndex("type")));
        device.serverId = cursor.getString(cursor.getColumnIndex("server_id"));
        device.productType = cursor.getString(cursor.getColumnIndex("product_type"));
        device.identifier = cursor.getLong(cursor.getColumnIndex("_id"));

        if (cursor.getColumnIndex("isWidget") != -1) {
            device.busy = cursor.getInt(cursor.getColumnIndex("isWidget")) > 0;
        }
        if (cursor.getColumnIndex("elan_ip") != -1) {
            device.key = cursor.getString(cursor.getColumnIndex("elan_ip"));
        }
        if (cursor.getColumnIndex("actionsInfo") != -1) {
            device.actionsInfo = cursor.getString(cursor.getColumnIndex("actionsInfo"));
        }
        if (cursor.getColumnIndex("product") != -1) {
            device.irProduct = cursor.getString(cursor.getColumnIndex("product"));
        }
        if (cursor.getColumnIndex("vendor") != -1) {
            device.irVendor = cursor.getString(cursor.getColumnIndex("vendor"));
        }
        if (cursor.getColumnIndex("description") != -1) {
            device.irDescription = cursor.getString(cursor.getColumnIndex("description"));
        }
        if (cursor.getColumnIndex("temperatureSensor") != -1) {
            device.temperatureSensor = (ProductItem) deserialize(cursor.getBlob(cursor.getColumnIndex("temperatureSensor")));
        }
        if (cursor.getColumnIndex("temperatureOffset") != -1) {
            device.temperatureOffset = cursor.getDouble(cursor.getColumnIndex("temperatureOffset"));
        }
        if (cursor.getColumnIndex("combiMaxTemp") != -1) {
            device.maxTemp = cursor.getDouble(cursor.getColumnIndex("combiMaxTemp"));
        }
        if (cursor.getColumnIndex("coolingDevices") != -1) {
            device.coolingDevices = cursor.getString(cursor.getColumnIndex("coolingDevices"));
        }
        if (cursor.getColumnIndex("heatingDevices") != -1) {
            device.heatingDevices = cursor.getString(cursor.getColumnIndex("heatingDevices"));
        }
        if (cursor.getColumnIndex("primaryActions") != -1) {
            device.primaryActions = cursor.getString(cursor.getColumnIndex("primaryActions"));
        }
        if (cursor.getColumnIndex("secondaryActions") != -1) {
            device.secondaryActions = cursor.getString(cursor.getColumnIndex("secondaryActions"));
        }
        if (cursor.getColumnIndex("schedule") != -1) {
            device.schedule = cursor.getString(cursor.getColumnIndex("schedule"));
        }
        if (cursor.getColumnIndex("holiday_schedule") != -1) {
            device.secondarySchedule = cursor.getString(cursor.getColumnIndex("holiday_schedule"));
        }

        return device;
    }

    /**
     * Needs address, name, type, server_id, product_type, elan_ip and _id, which is the projection
     * of loadByServerIds.
     */
    public static Device basicFromCursor(Cursor cursor) {
        Device device = new Device();
        device.address = cursor.getString(cursor.getColumnIndex("address"));
        device.label = cursor.getString(cursor.getColumnIndex("name"));
        device.type = DeviceType.fromLabel(cursor.getString(cursor.getColumnIndex("type")));
        device.serverId = cursor.getString(cursor.getColumnIndex("server_id"));
        device.productType = cursor.getString(cursor.getColumnIndex("product_type"));
        device.key = cursor.getString(cursor.getColumnIndex("elan_ip"));
        device.identifier = cursor.getLong(cursor.getColumnIndex("_id"));

        return device;
    }

    public static void deleteAll() {
        Application.getAppContentResolver().delete(DEVICES_URI, null, null);
    }

    public static void deleteByServerId(String serverId)
    {
        Application.getAppContentResolver().delete(DEVICES_URI, "server_id=?", new String[] {serverId});
    }

    /**
     * Uses standard Java serialization, so every object in the graph must be Serializable. On an
     * IOException the trace is printed and whatever bytes were already written are returned.
     */
    public static byte[] serialize(Object object) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ObjectOutputStream os = null;
        try {
            os = new ObjectOutputStream(outputStream);
            os.writeObject(object);
            os.flush();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputStream.toByteArray();
    }

    /**
     * Null bytes give null. A read or class-lookup failure prints its trace and also returns null.
     * Callers cast the result, so a blob holding another type fails there with ClassCastException.
     */
    public static Object deserialize(byte[] bytes) {
        Object object = null;
        if (bytes != null) {
            try {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
                object = new ObjectInputStream(byteArrayInputStream).readObject();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * Deletes every device whose server_id is not among the given ids. For ids ["a","b"] the
     * selection is "server_id!=? AND server_id!=?" with arguments a and b. The list must hold
     * Strings, or toArray throws ArrayStoreException. Rows with a NULL server_id are kept, because
     * != NULL is never true.
     */
    public static void deleteByServerIds(ArrayList especial_ids)
    {
        String selection = "";
        int size =  especial_ids.size();
        for(int arrayLoopCounter = 0; arrayLoopCounter < size; arrayLoopCounter++) {
            selection += "server_id!=? AND ";
        }

        if(selection.contains(" AND "))
        {
            selection = selection.substring(0, selection.lastIndexOf(" AND "));
        }

        Application.getAppContentResolver().delete(DeviceProvider.DEVICES_URI, selection, (String[]) especial_ids.toArray(new String[0]));
    }

    public static int countWithTemperatureSensor() {
        // The count comes from the projection expression "count(*) AS count" and is read from
        // column 0. If no row comes back, the method returns 0.
        Cursor cursor = Application.getAppContentResolver().query(DEVICES_URI, new String[]{"count(*) AS count"}, "temperatureSensor NOT NULL", null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    public static void setWidget(boolean busy, long id) {
        updateWidget(busy, id);
    }

    private static void updateWidget(boolean busy, long id) {
        ContentValues values = new ContentValues();
        values.put("isWidget", Boolean.valueOf(busy));
        // The _id is written into the selection text. The boolean is stored as 1 or 0.
        Application.getAppContentResolver().update(DEVICES_URI, values, "_id=" + id, null);
    }

    /**
     * Starts from the cursor's current position, which is the first row for a fresh cursor, and
     * closes the cursor when done. Each matching row is converted twice, once to test its key and
     * once to add it to the list.
     */
    public static List filterByElanIp(Cursor cursor, String elanIp) {
        List list = new ArrayList();
        while (cursor.moveToNext()) {
            if (fromCursor(cursor).key.equals(elanIp)) {
                list.add(fromCursor(cursor));
            }
        }
        cursor.close();
        return list;
    }

    /**
     * The energy meter unit in use (the selected row of the ips table), or null when there is
     * none.
     */
    public static DeviceInfo getActive() {
        // ContentValues stores booleans as 1 or 0, so the selected row is matched with the string
        // "1".
        return findUnit("isSelected=?", new String[]{"1"});
    }

    /**
     * The stored energy meter unit at this address, or null.
     */
    public static DeviceInfo find(String ip, int port) {
        // The port is bound as text. SQLite applies the port column's integer affinity to the
        // argument, so "8080" matches a stored 8080.
        return findUnit("ip=? AND port=?", new String[]{String.valueOf(ip), String.valueOf(port)});
    }

    /**
     * Stores the energy meter unit by ip and port and makes it the one in use.
     */
    public static void save(DeviceInfo unit) {
        ContentValues values = new ContentValues();
        values.put("ip", unit.ip);
        values.put("port", unit.port);
        values.put("name", unit.name);
        // The int password is stored as text, for example 1234 becomes "1234". findUnit parses it
        // back.
        values.put("password", String.valueOf(unit.password));
        values.put("token", unit.authorizationToken);
        values.put("last_communication", unit.lastCommunication);
        values.put("device_time", unit.deviceTime);
        values.put("timezone_offset", unit.timezoneOffset);
        values.put("fw_version", unit.firmwareVersion);
        values.put("isSelected", true);

        ContentValues deselect = new ContentValues();
        deselect.put("isSelected", false);
        // "ip!=? OR port!=?" matches every other unit, including one with the same ip on a
        // different port. All of those are deselected before this unit is written.
        Application.getAppContentResolver().update(IpTable.contentUri, deselect, "ip!=? OR port!=?", new String[]{String.valueOf(unit.ip), String.valueOf(unit.port)});
        // An update count of 0 means no row exists at this ip and port, so the values are inserted
        // as a new row. Either way the unit ends up marked selected.
        if (Application.getAppContentResolver().update(IpTable.contentUri, values, "ip=? AND port=?", new String[]{String.valueOf(unit.ip), String.valueOf(unit.port)}) == 0) {
            Application.getAppContentResolver().insert(IpTable.contentUri, values);
        }
    }

    /**
     * Builds a DeviceInfo from the first matching row, or returns null when the cursor is null or
     * empty.
     */
    private static DeviceInfo findUnit(String selection, String[] selectionArgs) {
        DeviceInfo unit = null;
        Cursor cursor = Application.getAppContentResolver().query(IpTable.contentUri, null, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                unit = new DeviceInfo();
                unit.ip = cursor.getString(cursor.getColumnIndex("ip"));
                unit.port = cursor.getInt(cursor.getColumnIndex("port"));
                unit.name = cursor.getString(cursor.getColumnIndex("name"));
                String password = cursor.getString(cursor.getColumnIndex("password"));
                try {
                    // A missing or non-numeric stored password becomes 0, so a bad value never
                    // stops the unit from loading.
                    unit.password = password == null ? 0 : Integer.parseInt(password);
                } catch (NumberFormatException e) {
                    unit.password = 0;
                }
                unit.authorizationToken = cursor.getString(cursor.getColumnIndex("token"));
                unit.lastCommunication = cursor.getLong(cursor.getColumnIndex("last_communication"));
                unit.deviceTime = cursor.getString(cursor.getColumnIndex("device_time"));
                unit.timezoneOffset = cursor.getInt(cursor.getColumnIndex("timezone_offset"));
                unit.firmwareVersion = cursor.getString(cursor.getColumnIndex("fw_version"));
            }
        } finally {
            cursor.close();
        }
        return unit;
    }
}
