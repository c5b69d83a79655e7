/*
 * A ContentProvider that exposes every table of the app database under one authority, with each
 * table reached through a fixed path matched by a UriMatcher. delete, insert, update and query
 * switch on the match code to pick the table, and throw IllegalArgumentException for unknown URIs.
 * Each write notifies observers of the URI, so cursors registered by query reload. Queries on
 * room_devices run a hand-built join of room_devices, devices and rooms, and writes to devices
 * also notify room_devices. The database helper is created in onCreate, which must run before any
 * other method.
 */
package cz.dratemex.ihcmarf.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.Application;

public class DatabaseProvider extends ContentProvider
{
	/**
	 * The authority is read from a string resource when the class loads, so Application must be
	 * able to resolve resources before this class is first used. Table classes such as CameraTable
	 * build their URIs from the same value.
	 */
	public static final String authority = Application.getStringRes(R.string.authority);

	/**
	 * The matcher starts as NO_MATCH, so a URI whose path is not registered below matches -1 and
	 * falls into the default branches.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private DatabaseHelper dbHelper;

	/**
	 * Match codes returned by uriMatcher. Each identifies one table and must stay unique, because
	 * every switch below selects its table by this code.
	 */
	public static final int ROOMS_MATCH = 1;
	public static final int DEVICES_MATCH = 2;
	public static final int ROOMDEVICES_MATCH = 3;
	public static final int ELAN_MATCH = 4;
	public static final int SCENES_MATCH = 6;
	public static final int FLOORPLANS_MATCH = 7;
	public static final int PRODUCTTYPES_MATCH = 8;
	public static final int DEVICETYPES_MATCH = 9;
	public static final int CAMERAS_MATCH = 10;
	public static final int ROOMTYPES_MATCH = 11;
	public static final int TEMPSCHEDULE_MATCH = 12;
	public static final int HEATSOURCE_MATCH = 13;
	public static final int DOORBELL_MATCH = 14;
    public static final int IP_MATCH = 15;
    public static final int DEVSCHEDULE_MATCH = 16;
    public static final int METERPOINTS_MATCH = 17;
    public static final int PRICES_MATCH = 18;

	static {
		// Each path is a bare table path with no id segment. URIs with an appended row id, such as
		// those insert returns, therefore do not match and are rejected by delete, update and
		// query.
		uriMatcher.addURI(authority, "rooms", ROOMS_MATCH);
		uriMatcher.addURI(authority, "devices", DEVICES_MATCH);
		uriMatcher.addURI(authority, "room_devices", ROOMDEVICES_MATCH);
		uriMatcher.addURI(authority, "elan", ELAN_MATCH);
		uriMatcher.addURI(authority, "scenes", SCENES_MATCH);
		uriMatcher.addURI(authority, "floorplans", FLOORPLANS_MATCH);
		uriMatcher.addURI(authority, "productTypes", PRODUCTTYPES_MATCH);
		uriMatcher.addURI(authority, "deviceTypes", DEVICETYPES_MATCH);
		uriMatcher.addURI(authority, "cameras", CAMERAS_MATCH);
		uriMatcher.addURI(authority, "roomTypes", ROOMTYPES_MATCH);
		uriMatcher.addURI(authority, "heatSource", HEATSOURCE_MATCH);
		uriMatcher.addURI(authority, "tempSchedule", TEMPSCHEDULE_MATCH);
		uriMatcher.addURI(authority, "doorbell", DOORBELL_MATCH);
        uriMatcher.addURI(authority, "ips", IP_MATCH);
        uriMatcher.addURI(authority, "deviceSchedule", DEVSCHEDULE_MATCH);
        uriMatcher.addURI(authority, "meterPoints", METERPOINTS_MATCH);
        uriMatcher.addURI(authority, "prices", PRICES_MATCH);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int rowsDeleted = 0;
		// Rows are chosen by the caller's selection and arguments. As with SQLiteDatabase.delete,
		// a null selection deletes every row of the table.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
	
	    // Each match code maps to the table of the same name. The default branch throws before any
	    // notification is sent.
	    switch (uriMatcher.match(uri)) {
   	    	case ROOMS_MATCH:
    	        rowsDeleted = db.delete("rooms", selection, selectionArgs);
    	        break;
    	    case DEVICES_MATCH:
    	        rowsDeleted = db.delete("devices", selection, selectionArgs);
    	        break;
    	    case ROOMDEVICES_MATCH:
    	        rowsDeleted = db.delete("room_devices", selection, selectionArgs);
    	        break;
    	    case ELAN_MATCH:
    	        rowsDeleted = db.delete("elan", selection, selectionArgs);
    	        break;
    	    case SCENES_MATCH:
    	        rowsDeleted = db.delete("scenes", selection, selectionArgs);
    	        break;
    	    case FLOORPLANS_MATCH:
    	        rowsDeleted = db.delete("floorplans", selection, selectionArgs);
    	        break;
    	    case PRODUCTTYPES_MATCH:
    	        rowsDeleted = db.delete("productTypes", selection, selectionArgs);
    	        break;
    	    case DEVICETYPES_MATCH:
    	        rowsDeleted = db.delete("deviceTypes", selection, selectionArgs);
    	        break;
    	    case CAMERAS_MATCH:
    	        rowsDeleted = db.delete("cameras", selection, selectionArgs);
    	        break;
    	    case ROOMTYPES_MATCH:
    	        rowsDeleted = db.delete("roomTypes", selection, selectionArgs);
    	        break;
    	    case TEMPSCHEDULE_MATCH:
    	        rowsDeleted = db.delete("tempSchedule", selection, selectionArgs);
    	        break;
    	    case HEATSOURCE_MATCH:
    	        rowsDeleted = db.delete("heatSource", selection, selectionArgs);
    	        break;
    	    case DOORBELL_MATCH:
    	        rowsDeleted = db.delete("doorbell", selection, selectionArgs);
    	        break;
    	    case IP_MATCH:
    	        rowsDeleted = db.delete("ips", selection, selectionArgs);
    	        break;
            case DEVSCHEDULE_MATCH:
                rowsDeleted = db.delete("deviceSchedule", selection, selectionArgs);
                break;
            case METERPOINTS_MATCH:
                rowsDeleted = db.delete("meterPoints", selection, selectionArgs);
                break;
            case PRICES_MATCH:
                rowsDeleted = db.delete("prices", selection, selectionArgs);
                break;
    	    default:
    	        throw new IllegalArgumentException("Unknown URI " + uri);
	   }
	
	    // Observers of the URI are notified even when no row was deleted.
	    getContext().getContentResolver().notifyChange(uri, null);
	    return rowsDeleted;
	}

	@Override
	public String getType(Uri uri) {
		// Every table is reported as a directory type, because no single-row paths are registered.
		switch (uriMatcher.match(uri)) {
			case ROOMS_MATCH:
				return "vnd.android.cursor.dir/vnd.dratemex.room";
			case DEVICES_MATCH:
				return "vnd.android.cursor.dir/vnd.dratemex.device";
			case ROOMDEVICES_MATCH:
				return "vnd.android.cursor.dir/vnd.dratemex.roomdevice";
			case ELAN_MATCH:
				return "vnd.android.cursor.dir/vnd.dratemex.ips";
			case SCENES_MATCH:
				return "vnd.android.cursor.dir/vnd.dratemex.scenes";
			case FLOORPLANS_MATCH:
				return "vnd.android.cursor.dir/vnd.dratemex.floorplans";
			case PRODUCTTYPES_MATCH:
				return "vnd.android.cursor.dir/vnd.dratemex.productTypes";
			case DEVICETYPES_MATCH:
				return "vnd.android.cursor.dir/vnd.dratemex.deviceTypes";
			case CAMERAS_MATCH:
				return "vnd.android.cursor.dir/vnd.elko.cameras";
			case ROOMTYPES_MATCH:
				return "vnd.android.cursor.dir/vnd.dratemex.roomTypes";
			case TEMPSCHEDULE_MATCH:
				return "vnd.android.cursor.dir/vnd.dratemex.tempSchedule";
			case HEATSOURCE_MATCH:
				return "vnd.android.cursor.dir/vnd.dratemex.heatSource";
			case DOORBELL_MATCH:
				return "vnd.android.cursor.dir/vnd.dratemex.doorbellmeta";
            case IP_MATCH:
                return "vnd.android.cursor.dir/vnd.elko.ips";
            case DEVSCHEDULE_MATCH:
                return "vnd.android.cursor.dir/vnd.dratemex.deviceSchedule";
            case METERPOINTS_MATCH:
                return "vnd.android.cursor.dir/vnd.dratemex.meterPoints";
            case PRICES_MATCH:
                return "vnd.android.cursor.dir/vnd.dratemex.prices";
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId = 0;
		Uri table = null;
		// Most tables use replace, which inserts a row, or on a unique-key conflict removes the
		// conflicting row and inserts the new one. elan and ips get the same behaviour through
		// insertWithOnConflict with CONFLICT_REPLACE. doorbell and prices use plain insert, which
		// returns -1 on a conflict.
		switch (uriMatcher.match(uri)) {
	    	case ROOMS_MATCH:
	    		// table holds the URI that the new row id is appended to, for both the returned
	    		// URI and the change notification.
	    		table = RoomTable.contentUri;
	            rowId = db.replace("rooms", null, values);
	            break;
	    	case DEVICES_MATCH:
	    		table = DeviceProvider.DEVICES_URI;
	            rowId = db.replace("devices", null, values);
	            break;
	    	case ROOMDEVICES_MATCH:
	    		table = RoomDeviceTable.contentUri;
	            rowId = db.replace("room_devices", null, values);
	            break;
	    	case ELAN_MATCH:
	    		table = ElanTable.contentUri;
	            rowId = db.insertWithOnConflict("elan", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	            break;
	    	case SCENES_MATCH:
	    		table = SceneTable.contentUri;
	    		rowId = db.replace("scenes", null, values);
	    		break;
	    	case FLOORPLANS_MATCH:
	    		table = FloorplanTable.contentUri;
	    		rowId = db.replace("floorplans", null, values);
	    		break;
	    	case PRODUCTTYPES_MATCH:
	    		table = ProductTypeTable.contentUri;
	    		rowId = db.replace("productTypes", null, values);
	    		break;
	    	case DEVICETYPES_MATCH:
	    		table = DeviceTypeTable.contentUri;
	    		rowId = db.replace("deviceTypes", null, values);
	    		break;
	    	case CAMERAS_MATCH:
	    		table = CameraTable.contentUri;
	    		rowId = db.replace("cameras", null, values);
	    		break;
	    	case ROOMTYPES_MATCH:
	    		table = RoomTypeTable.contentUri;
	    		rowId = db.replace("roomTypes", null, values);
	    		break;
	    	case TEMPSCHEDULE_MATCH:
	    		table = TempScheduleTable.contentUri;
	    		rowId = db.replace("tempSchedule", null, values);
	    		break;
	    	case HEATSOURCE_MATCH:
	    		table = HeatSourceTable.contentUri;
	    		rowId = db.replace("heatSource", null, values);
	    		break;
	    	case DOORBELL_MATCH:
	    		table = DoorbellTable.contentUri;
	    		rowId = db.insert("doorbell", null, values);
	    		break;
	    	case IP_MATCH:
	    		table = IpTable.contentUri;
	    		rowId = db.insertWithOnConflict("ips", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	    		break;
            case DEVSCHEDULE_MATCH:
                table = DeviceScheduleTable.contentUri;
                rowId = db.replace("deviceSchedule", null, values);
                break;
            case METERPOINTS_MATCH:
                table = MeterPointProvider.contentUri;
                rowId = db.replace("meterPoints", null, values);
                break;
            case PRICES_MATCH:
                table = PriceProvider.contentUri;
                rowId = db.insert("prices", null, values);
                break;
	    	default:
	    		throw new IllegalArgumentException("Unknown URI " + uri);
    	}

        Uri retUri = null;
        // replace and insert return -1 on failure, so only a positive row id builds a row URI and
        // sends a notification; otherwise null is returned. For example, a camera inserted as row
        // 5 returns the cameras content URI with /5 appended.
        if (rowId > 0) {
    	    retUri = ContentUris.withAppendedId(table, rowId);
    	    getContext().getContentResolver().notifyChange(retUri, null);
    	    // The URI is matched again here. For devices, a second notification goes to
    	    // room_devices with the same id appended, because the join query reads device rows.
    	    if (uriMatcher.match(uri) == DEVICES_MATCH) {
    	    	retUri = ContentUris.withAppendedId(RoomDeviceTable.contentUri, rowId);
    	    	getContext().getContentResolver().notifyChange(retUri, null);    	    		
            }
    	}
    		
    	return retUri;    
	}

    @Override
    public boolean onCreate() {
    	// The helper receives the provider as well as the context. The database itself is opened
    	// on demand by getReadableDatabase or getWritableDatabase in the other methods.
    	dbHelper = new DatabaseHelper(this, getContext());
    	return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();	

      switch (uriMatcher.match(uri)) {
      	case ROOMS_MATCH:
      		queryBuilder.setTables("rooms");    				
      		break;
      	case DEVICES_MATCH:
      		queryBuilder.setTables("devices");
      		break;
      	// No table is set for room_devices, because the match is checked again below and answered
      	// with buildJoinQuery instead of the builder.
      	case ROOMDEVICES_MATCH: 
      		break;
      	case ELAN_MATCH:
      		queryBuilder.setTables("elan");
      		break;
      	case SCENES_MATCH:
    		queryBuilder.setTables("scenes");
    		break;
      	case FLOORPLANS_MATCH:
    		queryBuilder.setTables("floorplans");
    		break;
      	case PRODUCTTYPES_MATCH:
    		queryBuilder.setTables("productTypes");
    		break;
      	case DEVICETYPES_MATCH:
    		queryBuilder.setTables("deviceTypes");
    		break;
      	case CAMERAS_MATCH:
    		queryBuilder.setTables("cameras");
    		break;
      	case ROOMTYPES_MATCH:
    		queryBuilder.setTables("roomTypes");
    		break;
      	case TEMPSCHEDULE_MATCH:
    		queryBuilder.setTables("tempSchedule");
    		break;
      	case HEATSOURCE_MATCH:
    		queryBuilder.setTables("heatSource");
    		break;
      	case DOORBELL_MATCH:
    		queryBuilder.setTables("doorbell");
    		break;
        case IP_MATCH:
            queryBuilder.setTables("ips");
            break;
        case DEVSCHEDULE_MATCH:
            queryBuilder.setTables("deviceSchedule");
            break;
        case METERPOINTS_MATCH:
            queryBuilder.setTables("meterPoints");
            break;
        case PRICES_MATCH:
            queryBuilder.setTables("prices");
            break;
      	default:
        	throw new IllegalArgumentException("Unknown URI " + uri);
      }
      
      SQLiteDatabase db = dbHelper.getReadableDatabase();
      
      Cursor cursor;
      if (uriMatcher.match(uri) == ROOMDEVICES_MATCH) {
    	  String query = buildJoinQuery(projection, selection, sortOrder);
    	  cursor = db.rawQuery(query, selectionArgs);
      }
      else {
    	  // No grouping or having clause is added. The projection, selection, arguments and sort
    	  // order pass straight through, and a null projection returns all columns.
    	  cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
      }
      
      // Registering the request URI lets a notifyChange from delete, insert or update tell this
      // cursor, and any loader holding it, to reload.
      cursor.setNotificationUri(getContext().getContentResolver(), uri);
      return cursor;
    }
  
    /**
     * projection must be non-null and hold column names qualified with the aliases rd, d and r.
     * Each name is aliased by replacing dots with underscores, so d.name comes back as d_name.
     */
    private String buildJoinQuery(String[] projection, String selection, String sortOrder) {
    	String query = "SELECT ";
    	for (int i = 0; i < projection.length; i++) {
        	if (i == 0)
        		query += projection[i] + " AS " + projection[i].replace(".", "_"); 
        	else
        		query += "," + projection[i] + " AS " + projection[i].replace(".", "_");
    	}
    	// rd._id is always added as the cursor's _id column, which cursor adapters need. Example:
    	// with projection {d.name, r.label}, selection rd.id_room=? and sort order d.name, the
    	// result is SELECT d.name AS d_name,r.label AS r_label,rd._id FROM room_devices AS rd
    	// INNER JOIN devices AS d ON rd.id_device=d._id INNER JOIN rooms AS r ON
    	// rd.id_room=r.server_id WHERE rd.id_room=? ORDER BY d.name.
    	query += ",rd._id";
    	query += " FROM room_devices AS rd";
    	query += " INNER JOIN devices AS d ON rd.id_device=d._id";
    	// Rooms are joined on their server_id, while devices are joined on their _id.
    	query += " INNER JOIN rooms AS r ON rd.id_room=r.server_id";
    	
    	// selection and sortOrder are inserted as text. rawQuery later binds the selection
    	// arguments to each ? placeholder.
    	if (selection != null)
    		query +=  " WHERE " + selection;
    	
    	if (sortOrder != null)
    		query += " ORDER BY " + sortOrder;
    	
    	return query;
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    	int rowsUpdated = 0;
    
    	// The update touches the rows in the chosen table that match the caller's selection, and
    	// returns how many changed.
    	SQLiteDatabase db= dbHelper.getWritableDatabase();
    	switch (uriMatcher.match(uri)) {
    	  case ROOMS_MATCH: 
    		  rowsUpdated =db.update("rooms", values, selection, selectionArgs);
    		  break;
    	  case DEVICES_MATCH:
    		  rowsUpdated = db.update("devices", values, selection, selectionArgs);
    		  break;
    	  case ROOMDEVICES_MATCH:
    		  rowsUpdated = db.update("room_devices", values, selection, selectionArgs);
    		  break;
    	  case ELAN_MATCH:
    		  rowsUpdated = db.update("elan", values, selection, selectionArgs);
    		  break;
    	  case SCENES_MATCH:
    		  rowsUpdated = db.update("scenes", values, selection, selectionArgs);
    		  break;
    	  case FLOORPLANS_MATCH:
    		  rowsUpdated = db.update("floorplans", values, selection, selectionArgs);
    		  break;
    	  case PRODUCTTYPES_MATCH:
    		  rowsUpdated = db.update("productTypes", values, selection, selectionArgs);
    		  break;
    	  case DEVICETYPES_MATCH:
    		  rowsUpdated = db.update("deviceTypes", values, selection, selectionArgs);
    		  break;
    	  case CAMERAS_MATCH:
    		  rowsUpdated = db.update("cameras", values, selection, selectionArgs);
    		  break;
    	  case ROOMTYPES_MATCH:
    		  rowsUpdated = db.update("roomTypes", values, selection, selectionArgs);
    		  break;
    	  case TEMPSCHEDULE_MATCH:
    		  rowsUpdated = db.update("tempSchedule", values, selection, selectionArgs);
    		  break;
    	  case HEATSOURCE_MATCH:
    		  rowsUpdated = db.update("heatSource", values, selection, selectionArgs);
    		  break;
    	  case DOORBELL_MATCH:
    		  rowsUpdated = db.update("doorbell", values, selection, selectionArgs);
    		  break;
    	  case IP_MATCH:
    		  rowsUpdated = db.update("ips", values, selection, selectionArgs);
    		  break;
          case DEVSCHEDULE_MATCH:
              rowsUpdated = db.update("deviceSchedule", values, selection, selectionArgs);
              break;
          case METERPOINTS_MATCH:
              rowsUpdated = db.update("meterPoints", values, selection, selectionArgs);
              break;
          case PRICES_MATCH:
              rowsUpdated = db.update("prices", values, selection, selectionArgs);
              break;
    	  default:
    		  throw new IllegalArgumentException("Unknown URI " + uri);
    	}
    	// The URI is notified even when no row changed. Device updates also notify room_devices,
    	// so joined cursors reload.
    	getContext().getContentResolver().notifyChange(uri, null);
    	if (uriMatcher.match(uri) == DEVICES_MATCH)
    		getContext().getContentResolver().notifyChange(RoomDeviceTable.contentUri, null);
    	return rowsUpdated;
    }

}
