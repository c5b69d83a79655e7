/*
 * Maps Camera objects to rows of the cameras table exposed through DatabaseProvider, and back
 * again. The string constants are the column names. Inserts and deletes go through the
 * ContentResolver the caller passes in, while count and getAll query through the application-wide
 * resolver. Lists and loaders are ordered by name, ascending.
 */
package cz.dratemex.ihcmarf.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.model.Camera;
import cz.dratemex.ihcmarf.model.CameraType;

import java.util.ArrayList;
import java.util.List;

public class CameraTable implements BaseColumns {
	public static final String video = "video";
	public static final String audio = "audio";
	public static final String userName = "user_name";
	public static final String password = "password";
	public static final String left = "left";
	public static final String right = "right";
	public static final String up = "up";
	public static final String down = "down";
	public static final String name = "name";
	public static final String zoomIn = "zoom_in";
	public static final String zoomOut = "zoom_out";
	public static final String type = "type";
	
	/**
	 * The address column is stored under the name rawUrl.
	 */
	public static final String addr = "rawUrl";

	public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.authority + "/cameras");


	public static void insertCamera(ContentResolver cr, Camera camera) {
		ContentValues cv = new ContentValues();
		cv.put(CameraTable.video, camera.streamUrl);
        cv.put(CameraTable.name, camera.name);
		cv.put(CameraTable.userName, camera.user);
		cv.put(CameraTable.password, camera.password);
		cv.put(CameraTable.left, camera.leftUrl);
		cv.put(CameraTable.right, camera.rightUrl );
		cv.put(CameraTable.down, camera.downUrl);
		cv.put(CameraTable.up, camera.upUrl);
		cv.put(CameraTable.zoomIn, camera.zoomInUrl);
		cv.put(CameraTable.zoomOut, camera.zoomOutUrl);
		cv.put(CameraTable.addr, camera.address);
		// The type is stored as text, and fromCursor rebuilds it with CameraType.valueOf. The
		// stored string must therefore equal a constant's name, or reading the row throws
		// IllegalArgumentException.
		cv.put(CameraTable.type, camera.type.toString());
		cv.put(CameraTable.audio, camera.audioUrl);
		// An id of 0 leaves _ID out so that SQLite assigns one. A non-zero id is written, and
		// because the provider inserts cameras with replace, an existing row with that id is
		// overwritten.
		if (camera.id != 0) {
			cv.put(CameraTable._ID, camera.id);
		}
		cr.insert(contentUri, cv);
	}
	
	public static CursorLoader createCursorLoader(Context context) {
		// A null projection returns every column, which fromCursor needs.
		return new CursorLoader(context, contentUri, null, null, null, name + " ASC");
	}

	public static void deleteCamera(long id, ContentResolver cr) {
		// The id is bound as a selection argument. The provider notifies the cameras URI even when
		// no row matches.
		cr.delete(contentUri, _ID + "=?", new String[] { String.valueOf(id) });
	}

	public static Camera fromCursor(Cursor cursor) {
		Camera camera = new Camera();

		camera.name = cursor.getString(cursor.getColumnIndex(CameraTable.name));
		camera.user = cursor.getString(cursor.getColumnIndex(CameraTable.userName));
		camera.password = cursor.getString(cursor.getColumnIndex(CameraTable.password));
		camera.streamUrl = cursor.getString(cursor.getColumnIndex(CameraTable.video));
        camera.audioUrl = cursor.getString(cursor.getColumnIndex(CameraTable.audio));
		camera.leftUrl = cursor.getString(cursor.getColumnIndex(CameraTable.left));
		camera.rightUrl = cursor.getString(cursor.getColumnIndex(CameraTable.right));
		camera.upUrl = cursor.getString(cursor.getColumnIndex(CameraTable.up));
		camera.downUrl = cursor.getString(cursor.getColumnIndex(CameraTable.down));
		camera.zoomInUrl = cursor.getString(cursor.getColumnIndex(CameraTable.zoomIn));
		camera.zoomOutUrl = cursor.getString(cursor.getColumnIndex(CameraTable.zoomOut));
		camera.id = cursor.getLong(cursor.getColumnIndex(CameraTable._ID));
		camera.address = cursor.getString(cursor.getColumnIndex(CameraTable.addr));
		camera.type = CameraType.valueOf(cursor.getString(cursor.getColumnIndex(CameraTable.type)));

		return camera;
	}

    public static int count() {
        ContentResolver cr = Application.getAppContentResolver();
        // The projection is a single count(*) expression, so the cursor holds one row whose first
        // column is the number of cameras.
        Cursor cursor = cr.query(contentUri,
                                 new String[] { "count(*) AS count" },
                                 null,
                                 null,
                                 null);
        try {
            if (!cursor.moveToFirst()) {
                return 0;
            } else {
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

	public static List getAll() {
		List cameras = new ArrayList();
		ContentResolver cr = Application.getAppContentResolver();
		Cursor cursor = cr.query(contentUri, null, null, null, name + " ASC");
		// Each row becomes a Camera through fromCursor, which reads every column. The null
		// projection above ensures that all of those columns are present.
		while (cursor.moveToNext()) {
			cameras.add(fromCursor(cursor));
		}
		
		cursor.close();
		return cameras;
	}

}
