/*
 * Stores known panels as Elan objects in the elan table and matches them by IP when saving. save
 * inserts or updates a panel and writes only the fields that are set. fromCursor reads rows back
 * and accepts projections that leave columns out. The query helpers find panels by the isSelected
 * flag, type, id, IP or MAC/IP/port. resetCounters clears the cached sync columns of selected
 * panels, and several queries skip rows named promoPanel. Promo builds take their panel from a
 * string resource instead of the table.
 */
package cz.dratemex.ihcmarf.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.model.SyncInfo;
import cz.dratemex.ihcmarf.model.SyncState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ElanTable implements BaseColumns{
	public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.authority + "/elan");
	
	/**
	 * Only non-default fields are written, so an update keeps the stored values for fields that
	 * are null or zero on the panel. For example, a panel with only ip and name set changes just
	 * those two columns of an existing row.
	 */
	public static void save(Elan panel){
		ContentValues values = new ContentValues();
		
		if (panel.ip != null) values.put("ip", panel.ip);
		if (panel.name != null) values.put("name", panel.name);
		if (panel.port != 0) values.put("port", panel.port);
		if (panel.macAddress != null)values.put("mac_address", panel.macAddress);
		if (panel.fwVersion != null)values.put("fw_version", panel.fwVersion);
		if (panel.hwVersion != 0) values.put("hw_version", panel.hwVersion);
		// isSelected is written here only when it is false. A row inserted for a selected panel
		// gets no isSelected value from this method.
		if (!panel.selected) values.put("isSelected", panel.selected);
		if (panel.apiVersion != null) values.put("api_version", panel.apiVersion);
		if (panel.changesCounter != 0) values.put("changes_counter", panel.changesCounter);
		if (panel.wsUrl != null) values.put("ws_url", panel.wsUrl);
		if (panel.configurationUrl != null) values.put("configuration_url", panel.configurationUrl);
		if (panel.devicesUrl != null) values.put("devices_url", panel.devicesUrl);
		if (panel.roomsUrl != null) values.put("rooms_url", panel.roomsUrl);
		if (panel.floorplanUrl != null) values.put("floorplan_url", panel.floorplanUrl);
		if (panel.scenesUrl != null) values.put("scenes_url", panel.scenesUrl);
		if (panel.irUrl != null) values.put("ir_url", panel.irUrl);
		if (panel.energyUrl != null) values.put("energy_url", panel.energyUrl);
		if (panel.giomUrl != null) values.put("giom_url", panel.giomUrl);
		if (panel.temperatureUrl != null) values.put("temperature_url", panel.temperatureUrl);
		// Unlike the other numeric fields, active_energy is written only when it is 0 or 1. So 0
		// is stored, while a value such as 2 is skipped.
		if (panel.activeEnergy == 0 || panel.activeEnergy == 1) values.put("active_energy", panel.activeEnergy);
		if (panel.activeGiom != 0) values.put("active_giom", panel.activeGiom);
		if (panel.tempSources != null) values.put("temp_sources", panel.tempSources);
		if (panel.tempSchedules != null) values.put("temp_schedules", panel.tempSchedules);
		if (panel.elanType != null) values.put("elan_type", panel.elanType);
		
		// Chooses between insert and update by IP alone. A panel saved with a known IP but a new
		// port overwrites that row.
		if (!ElanTable.existsByIp(panel.ip))
			Application.getAppContentResolver().insert(contentUri, values);
		else
			Application.getAppContentResolver().update(contentUri, values, "ip=?", new String[]{String.valueOf(panel.ip)});
	}
	
	/**
	 * Writes isSelected as 1 or 0 on every row with this panel's IP. It leaves the flags of other
	 * rows unchanged.
	 */
	public static void updateSelected(Elan panel){
		ContentValues values = new ContentValues();
		
		if (panel.selected) values.put("isSelected", 1);
		else values.put("isSelected", 0);
		
		Application.getAppContentResolver().update(contentUri, values, "ip=?", new String[]{String.valueOf(panel.ip)});
	}
	
	/**
	 * name, ip, isSelected and port are read unconditionally, so every projection passed in must
	 * include them. The other columns are copied only when present, because getColumnIndex returns
	 * -1 for a column the projection lacks. Any isSelected value above 0 counts as selected.
	 */
	public static Elan fromCursor(Cursor cursor) {
    	Elan panel = new Elan();
    	panel.name = cursor.getString(cursor.getColumnIndex("name"));
    	panel.ip = cursor.getString(cursor.getColumnIndex("ip"));
    	panel.selected = (cursor.getInt(cursor.getColumnIndex("isSelected")) > 0);
    	panel.port = cursor.getInt(cursor.getColumnIndex("port"));
    	if (cursor.getColumnIndex("_id") != -1) panel.id = cursor.getInt(cursor.getColumnIndex("_id"));
    	if (cursor.getColumnIndex("fw_version") != -1) panel.fwVersion = cursor.getString(cursor.getColumnIndex("fw_version"));
    	if (cursor.getColumnIndex("hw_version") != -1) panel.hwVersion = cursor.getInt(cursor.getColumnIndex("hw_version"));
    	if (cursor.getColumnIndex("mac_address") != -1) panel.macAddress = cursor.getString(cursor.getColumnIndex("mac_address"));
    	if (cursor.getColumnIndex("api_version") != -1) panel.apiVersion = cursor.getString(cursor.getColumnIndex("api_version"));
    	if (cursor.getColumnIndex("changes_counter") != -1) panel.changesCounter = cursor.getInt(cursor.getColumnIndex("changes_counter"));
    	if (cursor.getColumnIndex("ws_url") != -1) panel.wsUrl = cursor.getString(cursor.getColumnIndex("ws_url"));
    	if (cursor.getColumnIndex("configuration_url") != -1) panel.configurationUrl = cursor.getString(cursor.getColumnIndex("configuration_url"));
    	if (cursor.getColumnIndex("devices_url") != -1) panel.devicesUrl = cursor.getString(cursor.getColumnIndex("devices_url"));
    	if (cursor.getColumnIndex("rooms_url") != -1) panel.roomsUrl = cursor.getString(cursor.getColumnIndex("rooms_url"));
    	if (cursor.getColumnIndex("floorplan_url") != -1) panel.floorplanUrl = cursor.getString(cursor.getColumnIndex("floorplan_url"));
    	if (cursor.getColumnIndex("scenes_url") != -1) panel.scenesUrl = cursor.getString(cursor.getColumnIndex("scenes_url"));
    	if (cursor.getColumnIndex("ir_url") != -1) panel.irUrl = cursor.getString(cursor.getColumnIndex("ir_url"));
    	if (cursor.getColumnIndex("energy_url") != -1) panel.energyUrl = cursor.getString(cursor.getColumnIndex("energy_url"));
    	if (cursor.getColumnIndex("giom_url") != -1) panel.giomUrl = cursor.getString(cursor.getColumnIndex("giom_url"));
    	if (cursor.getColumnIndex("temperature_url") != -1) panel.temperatureUrl = cursor.getString(cursor.getColumnIndex("temperature_url"));
    	if (cursor.getColumnIndex("active_energy") != -1) panel.activeEnergy = cursor.getInt(cursor.getColumnIndex("active_energy"));
    	if (cursor.getColumnIndex("active_giom") != -1) panel.activeGiom = cursor.getInt(cursor.getColumnIndex("active_giom"));
    	if (cursor.getColumnIndex("temp_sources") != -1) panel.tempSources = cursor.getString(cursor.getColumnIndex("temp_sources"));
    	if (cursor.getColumnIndex("temp_schedules") != -1) panel.tempSchedules = cursor.getString(cursor.getColumnIndex("temp_schedules"));
    	if (cursor.getColumnIndex("elan_type") != -1) panel.elanType = cursor.getString(cursor.getColumnIndex("elan_type"));
    	
    	return panel;
    }  
	
	/**
	 * Loader over all columns of panels other than promoPanel, sorted by name.
	 */
	public static android.support.v4.content.CursorLoader createLoader(Context ctx){
		return new android.support.v4.content.CursorLoader(ctx, ElanTable.contentUri, null, "name!='promoPanel'", null, "name ASC");
	}
	
	/**
	 * Returns every row with isSelected=1. The projection has no _id, mac_address, fw_version,
	 * hw_version or api_version, so those fields keep their defaults in the results.
	 */
	public static List getSelected(){
		List panels = new ArrayList();
		
		String[] projection = {
				"name",
				"ip",
				"port",
				"isSelected",
				"changes_counter",
				"ws_url",
				"configuration_url",
				"devices_url",
				"rooms_url",
				"floorplan_url",
				"scenes_url",
				"ir_url",
				"energy_url",
				"giom_url",
				"temperature_url",
				"active_energy",
				"active_giom",
				"temp_sources",
				"temp_schedules",
				"elan_type"};
		Cursor cursor = Application.getAppContentResolver().query(contentUri, projection, "isSelected=1", null, null);		
		
		try {
			while (cursor.moveToNext()) {
				panels.add(fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		
		return panels;
	}
	
	/**
	 * Uses the same projection as getSelected, narrowed to one elan_type and excluding promoPanel.
	 */
	public static List getSelectedByType(String elanType){
		List panels = new ArrayList();
		
		String[] projection = {
				"name",
				"ip",
				"port",
				"isSelected",
				"changes_counter",
				"ws_url",
				"configuration_url",
				"devices_url",
				"rooms_url",
				"floorplan_url",
				"scenes_url",
				"ir_url",
				"energy_url",
				"giom_url",
				"temperature_url",
				"active_energy",
				"active_giom",
				"temp_sources",
				"temp_schedules",
				"elan_type"};
		Cursor cursor = Application.getAppContentResolver().query(contentUri, projection, "isSelected=1 AND elan_type=? AND name!='promoPanel'", new String[]{String.valueOf(elanType)}, null);		
		
		try {
			while (cursor.moveToNext()) {
				panels.add(fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		
		return panels;
	}
	
	/**
	 * Returns host:port for the first selected panel, or null when none is selected. Promo builds
	 * return the string resource instead, which getPromoElanList also splits as host:port.
	 */
	public static String getSelectedAddress(){
		String actualIp = null;
		
		if (Application.isPromoBuild()){
			actualIp = Application.getStringRes(R.string.promoElanIP);
		}else{
			String[] projection = {
					"ip",
					"port"
			};
			
			Cursor cursor = Application.getAppContentResolver().query(contentUri, projection, "isSelected=1", null, null);
			try {
				if (cursor.moveToFirst()) {
					// ip and port are both read as text and joined with a colon. For example, ip
					// host and port 80 give host:80.
					actualIp = cursor.getString(cursor.getColumnIndex("ip")) + ":" + cursor.getString(cursor.getColumnIndex("port"));
				}
			} finally {
				cursor.close();
			}
		}
		
		return actualIp;
	}
	
	/**
	 * Returns the _id of the first selected row, or -1 when no row is selected.
	 */
	public static long getSelectedId(){
		long id = -1;
		
		String[] projection = {
				"_id"
				};
		
		Cursor cursor = Application.getAppContentResolver().query(contentUri, projection, "isSelected=1", null, null);
		
		try {
			if (cursor.moveToFirst()) {
				id = cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
		
		return id;
	}
	
	public static void deleteById(long id){
		Application.getAppContentResolver().delete(contentUri, "_id=" + id, null);
	}
	
	/**
	 * For each selected panel, matched by IP, nulls the counter, resource URLs, active flags and
	 * temperature lists. name, ip, port, ws_url, MAC and version columns are left as they are.
	 */
	public static void resetCounters(){
		ContentValues values = new ContentValues();
		List elans = ElanTable.getSelected();
		
		values.putNull("changes_counter");
		values.putNull("configuration_url");
		values.putNull("devices_url");
		values.putNull("rooms_url");
		values.putNull("floorplan_url");
		values.putNull("scenes_url");
		values.putNull("ir_url");
		values.putNull("energy_url");
		values.putNull("giom_url");
		values.putNull("temperature_url");
		values.putNull("active_energy");
		values.putNull("active_giom");
		values.putNull("temp_sources");
		values.putNull("temp_schedules");
		
		Elan panel;
		Iterator it = elans.iterator();
        while (it.hasNext()) {
        	panel = (Elan) it.next();
        	Application.getAppContentResolver().update(contentUri, values, "ip=?", new String[]{String.valueOf(panel.ip)});
        }
	}

	/**
	 * Tells the observers of the elan table (its loaders) to read the panels again.
	 */
	public static void refresh(){
		Application.getAppContentResolver().notifyChange(contentUri, null);
	}

	/**
	 * Requests all columns, so unlike getSelected the result also carries _id, MAC and version
	 * fields. Returns null when no row has this id.
	 */
	public static Elan getById(long id){
		Elan panel = null;
		Cursor cursor = Application.getAppContentResolver().query(ElanTable.contentUri, null, "_id" + "=?", 
				new String[]{String.valueOf(id)}, null);
		
		try{
			if (cursor.moveToFirst()) panel = fromCursor(cursor);
		}finally{
			cursor.close();
		}
		
		return panel;
	}
	/**
	 * Looks up a panel by IP address only, regardless of port.
	 */
	public static Elan getByIp(String ip){
		// The projection leaves out _id, mac_address and the version columns, so those fields keep
		// their defaults. Returns null when the IP is unknown.
		Elan panel = null;
		
		Cursor cursor = Application.getAppContentResolver().query(ElanTable.contentUri, new String[]{
				"name",
					"ip",
					"port",
					"isSelected",
					"changes_counter",
					"ws_url",
					"configuration_url",
					"devices_url",
					"rooms_url",
					"floorplan_url",
					"scenes_url",
					"ir_url",
					"energy_url",
					"giom_url",
					"temperature_url",
					"active_energy",
					"active_giom",
					"temp_sources",
					"temp_schedules",
					"elan_type"
			}, "ip" + "=?", 
				new String[]{String.valueOf(ip)}, null);
		
		try{
			if (cursor.moveToFirst()) panel = fromCursor(cursor);
		}finally{
			cursor.close();
		}
		
		return panel;		
	}
	
	public static long getIdOf(Elan panel){
		long id = -1;
		// Matches MAC, IP and port together, with the port compared as its String.valueOf text.
		// Returns -1 when no row matches all three.
		Cursor cursor = Application.getAppContentResolver().query(ElanTable.contentUri, new String[]{"_id"}, "mac_address=? AND ip=? AND port=?", 
				new String[]{panel.macAddress, panel.ip, String.valueOf(panel.port)}, null);
		
		try{
			if (cursor.moveToFirst()) id = cursor.getLong(0);
		}finally{
			cursor.close();
		}
		
		return id;		
	}
	
	//dependant on IP and port and MAC
	public static SyncInfo resolveSaveState(Elan panel){
		SyncInfo panelSaveState = new SyncInfo();		
		Cursor cursor = null;
		
		// The finally block closes the first cursor, even on the early return, before the variable
		// is reused for the second query.
		cursor = Application.getAppContentResolver().query(ElanTable.contentUri, new String[]{"_id", "name"}, "mac_address=? AND ip=? AND port=?", new String[]{panel.macAddress, panel.ip, String.valueOf(panel.port)}, null);
		try{
			if (cursor.moveToFirst()) {
				panelSaveState.setState(SyncState.saved);
				panelSaveState.setTimestamp(cursor.getLong(0));
				panelSaveState.setName(cursor.getString(1));
				return panelSaveState;
			}
		}finally{
			cursor.close();
		}
		
		// Same MAC and port with a different IP counts as updated.
		cursor = Application.getAppContentResolver().query(ElanTable.contentUri, new String[]{"_id", "name"}, "mac_address=? AND ip!=? AND port=?", new String[]{panel.macAddress, panel.ip, String.valueOf(panel.port)}, null);
		try{
			if (cursor.moveToFirst()) {
				panelSaveState.setState(SyncState.updated);
				panelSaveState.setTimestamp(cursor.getLong(0));
				panelSaveState.setName(cursor.getString(1));
				return panelSaveState;
			}
		}finally{
			cursor.close();
		}
		
		panelSaveState.setState(SyncState.newest);		
		return panelSaveState;		
	}
	
	/**
	 * True when any row has exactly this ip. save uses it to pick between insert and update.
	 */
	private static boolean existsByIp(String ip) 
	{ 
	    Cursor c = Application.getAppContentResolver().query(contentUri, new String[] { "ip" }, "ip=?", new String[] { String.valueOf(ip) }, null);
	    try { 
	        return c.moveToFirst(); 
	    } 
	    finally { 
	        c.close(); 
	    } 
	} 
	
	  public static int countWithoutPromo()
	  {   
		  // count(*) returns one row even for an empty table, so the result of moveToFirst is not
		  // checked before reading the count.
		  Cursor cursor = Application.getAppContentResolver().query(contentUri, new String[] { "count(*) AS count" }, "name!='promoPanel'", null, null);	    
		    try {
		      cursor.moveToFirst();
		      return cursor.getInt(0);
		    }
		    finally {
		      cursor.close();
		    }
	  }
	  
	  public static List getPromoElanList() {
		List panels = new ArrayList();
		String promoIp = Application.getStringRes(R.string.promoElanIP);
		Elan panel = new Elan();
		
		//set logical IP fields
		panel.name = "promoPanel";
		panel.elanType = "rf";
		panel.ip = promoIp.substring(0, promoIp.lastIndexOf(":"));
		panel.port = Integer.parseInt(promoIp.substring(promoIp.lastIndexOf(":")+1, promoIp.length()));
		panel.wsUrl = "ws://" + promoIp + "/api/ws";;
		
		//add to the list
		panels.add(panel);
		return panels;
	}
}
