/*
 * Stores schedules that arrive as JSON under the deviceSchedule path and reads them back as
 * OutputProfile objects. insertSchedule flattens a schedule object into columns and keeps the
 * modes, schedule and devices parts as JSON text. fromCursor rebuilds a profile by parsing that
 * text again. getByServerId, getAll and loadDevices all turn their rows into profiles through
 * fromCursor.
 */
package cz.dratemex.ihcmarf.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.OutputProfile;
import cz.dratemex.ihcmarf.model.OutputType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceScheduleTable implements BaseColumns {
	public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.authority + "/deviceSchedule");
	
    /**
     * Column names used both when writing in insertSchedule and when reading in fromCursor, so a
     * rename has to change both sides together.
     */
    public static String nameColumn = "name";
    public static String modesColumn = "modes";
    public static String serverIdColumn = "server_id";
    public static String scheduleColumn = "schedule";
    public static String typeColumn = "type";
    public static String devicesColumn = "devices";
    public static String elanIpColumn = "elanIP";
    
	/**
	 * Maps the row at the cursor's current position to an OutputProfile. server_id goes into
	 * alias, the raw schedule JSON into defaultValue, and elanIP into comment. The type is
	 * resolved first because parseLevels and parseDays both take it.
	 */
	public static OutputProfile fromCursor(Cursor cursor) {
		OutputProfile deviceInfo = new OutputProfile();
    	deviceInfo.name = cursor.getString(cursor.getColumnIndex(nameColumn));
    	deviceInfo.alias = cursor.getString(cursor.getColumnIndex(serverIdColumn));
    	deviceInfo.defaultValue = cursor.getString(cursor.getColumnIndex(scheduleColumn));
    	deviceInfo.type = OutputType.fromName(cursor.getString(cursor.getColumnIndex(typeColumn)));
    	// The parsers run in order, so a failure in parseLevels also skips items and days. comment
    	// is read after the try, so it is set whether or not parsing fails.
    	try{
    	deviceInfo.levels = OutputProfile.parseLevels(cursor.getString(cursor.getColumnIndex(modesColumn)), deviceInfo.type);
    	deviceInfo.items = OutputProfile.parseItems(cursor.getString(cursor.getColumnIndex(devicesColumn)));
    	deviceInfo.days = OutputProfile.parseDays(cursor.getString(cursor.getColumnIndex(scheduleColumn)), deviceInfo.type);
    	}catch(Exception jex){
    		// unparsable stored data leaves the remaining fields unset
    	}
    	deviceInfo.comment = cursor.getString(cursor.getColumnIndex(elanIpColumn));
    	
    	return deviceInfo;
    }  
	
	/**
	 * Needs the label, modes, schedule, type and devices keys; a missing key throws JSONException
	 * before anything is inserted. No existence check is made, so each call issues an insert.
	 */
	public static void insertSchedule(JSONObject schedule, String serverId, String elanIp) throws JSONException{
		ContentValues values = new ContentValues();
		
		values.put(nameColumn, schedule.getString("label"));
		values.put(modesColumn, schedule.getJSONObject("modes").toString());
		values.put(scheduleColumn, schedule.getJSONObject("schedule").toString());
		values.put(serverIdColumn, serverId);
		values.put(typeColumn, schedule.getString("type"));
		values.put(devicesColumn, schedule.getJSONArray("devices").toString());
		values.put(elanIpColumn, elanIp);
		
		Application.getAppContentResolver().insert(contentUri, values);
	}
	
	/**
	 * Returns the first row whose server_id matches, or null if there is none. The finally block
	 * also closes the cursor on the early return.
	 */
	public static OutputProfile getByServerId(String serverId) {
		OutputProfile schedule = null;
		Cursor cursor = Application.getAppContentResolver().query(contentUri, null, serverIdColumn+"=?", 
				new String[]{serverId}, null);
		
		try{
			if (!cursor.moveToFirst()) return null;
			schedule = fromCursor(cursor);
		}finally{
			cursor.close();
		}
		
		return schedule;
	}
	
	public static void deleteByServerId(String serverId) {
		Application.getAppContentResolver().delete(contentUri, serverIdColumn+"=?", 
				new String[]{serverId});
	}	


	/**
	 * Returns every row in the provider's default order. Any exception while reading is printed,
	 * and the profiles built so far are returned.
	 */
	public static List getAll() {
		List schedules = new ArrayList();	
		
		Cursor c = Application.getAppContentResolver().query(contentUri, null, null, null, null);
		try {
			while (c.moveToNext()) {
				schedules.add(fromCursor(c));
			}
			c.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return schedules;
	}
	
	/**
	 * Flattens the devices of every schedule, with schedules taken in name order, into one list.
	 * Schedules with null or empty items are skipped. For example, schedules with 2 and 3 items
	 * give 5 devices. It uses the resolver passed in, not the application's.
	 */
	public static List loadDevices(ContentResolver resolver){
		List devices = new ArrayList();
		List schedules = new ArrayList();		
		
		Cursor c = resolver.query(contentUri, null, null, null, nameColumn + " ASC");
			
		while (c.moveToNext()) {
			schedules.add(fromCursor(c));
		}
		
		for(Object scheduleObj : schedules){
			OutputProfile schedule = (OutputProfile)scheduleObj;
			if(schedule.items == null || schedule.items.length == 0) continue;
			for(Device device : schedule.items)
				devices.add(device);
		}		
		c.close();
		
		return devices;
	}
	 
	/**
	 * Removes every schedule row.
	 */
	public static void deleteAll(){
		Application.getAppContentResolver().delete(contentUri, null, null);
	}
}
