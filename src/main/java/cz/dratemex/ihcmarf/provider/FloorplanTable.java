/*
 * Stores floorplans under the floorplans path as name and url pairs, mapped to and from
 * ArchiveEntry. insertFloorplan writes title and path. getByName and getAll read them back and put
 * each row's _id into sizeBytes.
 */
package cz.dratemex.ihcmarf.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.model.ArchiveEntry;

public class FloorplanTable implements BaseColumns {
	public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.authority + "/floorplans");
	
	public static void deleteAll(){
		Application.getAppContentResolver().delete(contentUri, null, null);
	}
	
	/**
	 * No duplicate check is made, so every call issues an insert for the given title.
	 */
	public static void insertFloorplan(ArchiveEntry source){
		ContentValues values = new ContentValues();
			
		values.put("name", source.title);
		values.put("url", source.path);
		Application.getAppContentResolver().insert(contentUri, values);
	}
	
	/**
	 * Returns null for a null name or when no row matches.
	 */
	public static ArchiveEntry getByName(String name) {
		ArchiveEntry source = null;
		
		if(name != null){
		
			Cursor c = Application.getAppContentResolver().query(contentUri, new String[]{"name", "url", "_id"},
					"name=?",
					new String[]{name}, null);		
			
			try {	
				if (c.moveToFirst()) {
		            // Each matching row replaces source, so with several rows of the same name the
		            // last one in cursor order is returned.
		            do { 
		            	source = new ArchiveEntry();
		            	source.title = c.getString(c.getColumnIndex("name"));
		        		source.path = c.getString(c.getColumnIndex("url"));	        		
		        		// sizeBytes receives the row's _id.
		        		source.sizeBytes = c.getLong(c.getColumnIndex("_id"));
	
		        	} while (c.moveToNext()); 
		        } 
		    } 
		    finally { 
		        c.close(); 
		    } 
		}
		
		return source;
	}
	
	/**
	 * The array is sized by the row count and filled by cursor position. An empty table gives a
	 * zero-length array.
	 */
	public static ArchiveEntry[] getAll(){	
		Cursor c = Application.getAppContentResolver().query(contentUri, new String[]{"name", "url", "_id"}, null, null, null);
		ArchiveEntry[] items = new ArchiveEntry[c.getCount()];

		try {	
			if (c.moveToFirst()) {
				do { 
					ArchiveEntry item = new ArchiveEntry();
					item.title = c.getString(c.getColumnIndex("name"));
		    		item.path = c.getString(c.getColumnIndex("url"));	        		
		    		item.sizeBytes = c.getLong(c.getColumnIndex("_id"));
		    		
					items[c.getPosition()] = item;
		    	} while (c.moveToNext()); 		    	
		    } 
		} 
		finally { 
		    c.close(); 
		} 
		
		return items;
	}
}
