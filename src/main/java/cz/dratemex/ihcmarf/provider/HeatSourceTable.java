/*
 * Mirrors heat sources received as JSON into the heatSource path and keeps one row per server id
 * when writes go through insertSource. insertSource stores the areas array as JSON text.
 * fromCursor parses that text into an options array and puts the other columns into DeviceInfo
 * fields with different names. getByServerId and getAll pass their cursors through fromCursor, and
 * rows can be deleted by server id or all at once.
 */
package cz.dratemex.ihcmarf.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.model.ControlMode;
import cz.dratemex.ihcmarf.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeatSourceTable implements BaseColumns{
	public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.authority + "/heatSource");
	
    /**
     * Column names shared by the writes, reads and selections; elanIpColumn equals the literal
     * that fromCursor reads.
     */
    public static String nameColumn = "name";
    public static String sourceTypeColumn = "source_type";
    public static String areasColumn = "areas";
    public static String serverIdColumn = "server_id";
    public static String deviceColumn = "device";
    public static String elanIpColumn = "elan_ip";
    
	/**
	 * Needs the label, source type (with a space), areas and device keys; a missing key throws
	 * JSONException before any write. The existence check on serverId picks insert or update, so
	 * calling it again replaces the stored row.
	 */
	public static void insertSource(JSONObject source, String serverId, String elanIp) throws JSONException{
		ContentValues values = new ContentValues();
		
		values.put(nameColumn, source.getString("label"));
		values.put(sourceTypeColumn, source.getString("source type"));
		values.put(areasColumn, source.getJSONArray("areas").toString());
		values.put(deviceColumn, source.getString("device"));
		values.put(serverIdColumn, serverId);
		values.put(elanIpColumn, elanIp);
		
		if(!existsByServerId(serverId))
			Application.getAppContentResolver().insert(contentUri, values);
		else
			Application.getAppContentResolver().update(contentUri, values, serverIdColumn + "=?", new String[]{String.valueOf(serverId)});
	}
	
	public static void deleteAll() {
		Application.getAppContentResolver().delete(contentUri, null, null);
	}
	
	public static void deleteByServerId(String serverId) {
		Application.getAppContentResolver().delete(contentUri, serverIdColumn+"=?", 
				new String[]{serverId});
	}
	
	/**
	 * Maps _id to updatedAt, device to description, server_id to unit and elan_ip to iconName, and
	 * resolves source_type through ControlMode.fromLabel. The cursor must contain all of these
	 * columns plus name and areas.
	 */
	public static DeviceInfo fromCursor(Cursor cursor) {
		DeviceInfo deviceInfo = new DeviceInfo();
    	deviceInfo.updatedAt = cursor.getLong(cursor.getColumnIndex("_id"));
    	deviceInfo.name = cursor.getString(cursor.getColumnIndex(nameColumn));
    	deviceInfo.description = cursor.getString(cursor.getColumnIndex(deviceColumn));
    	deviceInfo.type = ControlMode.fromLabel(cursor.getString(cursor.getColumnIndex(sourceTypeColumn))); 
    	deviceInfo.unit = cursor.getString(cursor.getColumnIndex(serverIdColumn));
    	deviceInfo.iconName = cursor.getString(cursor.getColumnIndex("elan_ip"));
    	try{
	    	// areas must be a JSON array, and each element is read as a string; for example,
	    	// ["a","b"] gives options {a, b}. On a parse error the exception is printed and
	    	// options stays unset.
	    	JSONArray areas = new JSONArray(cursor.getString(cursor.getColumnIndex(areasColumn)));
	    	String[] options = new String[areas.length()];
	    	for(int i = 0; i < areas.length(); i++)
	    		options[i] = areas.getString(i);
	    	deviceInfo.options = options;

    	}catch(JSONException jex){
    		jex.printStackTrace();
    	}
		return deviceInfo;
    }   
	
	/**
	 * Requests all columns so fromCursor finds every one it reads. Returns the first match, or
	 * null when there is none.
	 */
	public static DeviceInfo getByServerId(String serverId) {
		DeviceInfo source = null;
		Cursor cursor = Application.getAppContentResolver().query(contentUri, null, serverIdColumn+"=?", 
				new String[]{String.valueOf(serverId)}, null);
		
		try{
			if (!cursor.moveToFirst()) return null;
			source = fromCursor(cursor);
		}finally{
			cursor.close();
		}
		
		return source;
	}
	
	private static boolean existsByServerId(String serverId) {  
		 Cursor c = Application.getAppContentResolver().query(contentUri, new String[] { serverIdColumn }, serverIdColumn + "=?", new String[] { String.valueOf(serverId) }, null); 
		 try {  
             return c.moveToFirst();  
         }   
         finally {   
             c.close();   
         } 
	}

	/**
	 * Returns every source sorted by name. The projection lists exactly the columns that
	 * fromCursor reads.
	 */
	public static List getAll() {
		List sources = new ArrayList();			
		
		String[] projection = {
				"_id",
				nameColumn,
				serverIdColumn,
				areasColumn,
				sourceTypeColumn,
				deviceColumn,
				elanIpColumn
			};
		
		Cursor c = Application.getAppContentResolver().query(contentUri, projection, null, null, nameColumn + " ASC");
		
		while (c.moveToNext()) {
			sources.add(fromCursor(c));
		}
	
		c.close();
		
		return sources;
	}

}
