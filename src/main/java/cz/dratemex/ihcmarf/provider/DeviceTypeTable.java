/*
 * Keeps a set of distinct device type names under the deviceTypes path. addType inserts a name
 * only after a lookup finds it absent. getTypes returns all stored names as an array. deleteExcept
 * removes every name that is not in a given keep-list.
 */
package cz.dratemex.ihcmarf.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.common.Application;

import java.util.ArrayList;

public class DeviceTypeTable implements BaseColumns{
	public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.authority + "/deviceTypes");
	
	public static void deleteAll(){
		Application.getAppContentResolver().delete(contentUri, null, null);
	}
	
	/**
	 * Inserts nothing when the name is already stored, so repeated calls with the same name leave
	 * one row.
	 */
	public static void addType(String type){
		ContentValues values = new ContentValues();
		
		values.put("name", type);
		if(!containsType(String.valueOf(type)))
			Application.getAppContentResolver().insert(contentUri, values);
	}
	
	private static boolean containsType(String type) { 
		Cursor c = Application.getAppContentResolver().query(contentUri, new String[] { "name" }, "name=?", new String[] { String.valueOf(type) }, null);
        try { 
            return c.moveToFirst(); 
        } 
        finally { 
            c.close(); 
        } 
    }
	
	/**
	 * The array is sized from the row count, and each name goes to its cursor position, so index i
	 * holds row i. An empty table gives an empty array.
	 */
	public static String[] getTypes(){
		Cursor c = Application.getAppContentResolver().query(contentUri, new String[] { "name" }, null, null, null);

		String[] types = new String[c.getCount()];
       
        try { 
        	if (c.moveToFirst()) {
                do {
					types[c.getPosition()] = c.getString( c.getColumnIndex("name"));
                } while (c.moveToNext());
        	}
        } 
        finally { 
            c.close(); 
        } 
        
		return types;
	}
	
	/**
	 * Builds one name!=? clause per kept type, joined with AND. For example, [a, b] gives name!=?
	 * AND name!=? with the arguments a and b. With an empty list, no clause and no arguments are
	 * built.
	 */
	public static void deleteExcept(ArrayList types){
	    String filter = "";
	    int size = types.size();
	
	    for (int i=0; i<size ; i++)
	    	filter += "name!=? AND ";	    
	    
	    // Cuts off the trailing AND left by the loop.
	    if (filter.contains(" AND ")) 
	    	filter = filter.substring(0,filter.lastIndexOf(" AND "));
	    
	    Application.getAppContentResolver().delete(contentUri, filter, (String[]) types.toArray(new String[]{}));		
	}
}
