/*
 * Persists Scene objects in the scenes table, keyed by server_id, which holds the scene key.
 * saveScene serializes the action array to a blob and inserts or updates by key, and fromCursor
 * reverses that. The widget flag lives in an isWidget column, which setWidget changes by row _id
 * rather than by key. deleteExceptServerIds drops scenes whose keys are absent from a newly
 * received list.
 */
package cz.dratemex.ihcmarf.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.model.Action;
import cz.dratemex.ihcmarf.model.Scene;

import java.util.ArrayList;
import java.util.List;

public class SceneTable implements BaseColumns {
    public final static Uri contentUri = Uri.parse("content://" + DatabaseProvider.authority+"/scenes");

    public static void saveScene(Scene scene) {
        ContentValues cv = new ContentValues();
        // Actions go through DeviceProvider.serialize so that fromCursor can read them back with
        // deserialize as an Action array.
        cv.put("actions", DeviceProvider.serialize(scene.actions));
        cv.put("name", scene.label);
        cv.put("server_id", scene.key);
        cv.put("elan_ip", scene.owner);
        // isWidget is put into the values only when active is false. When active is true the
        // column is not part of the write, so an update leaves the stored flag as it was.
        if(!scene.active)
            cv.put("isWidget", scene.active);

        if (existsByServerId(scene.key)) {
            Application.getAppContentResolver().update(contentUri, cv, "server_id=?", new String[]{String.valueOf(scene.key)});

        } else {
            Application.getAppContentResolver().insert(contentUri, cv);
        }
    }

    private static boolean existsByServerId(String serverId) {
        Cursor c = Application.getAppContentResolver().query(contentUri, new String[]{"server_id"}, "server_id=?", new String[]{String.valueOf(serverId)}, null);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * The projection omits isWidget, so scenes built from this loader's cursor keep the default
     * active value.
     */
    public static CursorLoader getScenesLoader(Context ctx) {
        String[] PROJECTION = new String[] {
                "name",
                "actions",
                "elan_ip",
                "server_id",
                "_id"
        };

        return  new CursorLoader(ctx, contentUri, PROJECTION, null, null, "name ASC");
    }

    public static void deleteByServerId(String key) {
        Application.getAppContentResolver().delete(contentUri, "server_id=?", new String[]{key});
    }

    public static void clear() {
        Application.getAppContentResolver().delete(contentUri, null, null);
    }

    public static List<Scene> getAllScenes() {
        List<Scene> scenelist = new ArrayList<Scene>();
        // A null projection returns every column, isWidget included, so active is filled in for
        // these scenes.
        Cursor cursor = Application.getAppContentResolver().query(contentUri, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                scenelist.add(SceneTable.fromCursor(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scenelist;
    }

    public static Scene fromCursor(Cursor cursor) {
        Scene scene = new Scene();
        // actions, server_id and name are required columns; elan_ip, _id and isWidget are read
        // only when the cursor has them.
        scene.actions = (Action[]) DeviceProvider.deserialize(cursor.getBlob(cursor.getColumnIndex("actions")));
        scene.key = cursor.getString(cursor.getColumnIndex("server_id"));
        scene.label = cursor.getString(cursor.getColumnIndex("name"));
        if (cursor.getColumnIndex("elan_ip") != -1) {
            scene.owner = cursor.getString(cursor.getColumnIndex("elan_ip"));
        }
        if (cursor.getColumnIndex("_id") != -1) {
            scene.id = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        if (cursor.getColumnIndex("isWidget") != -1) {
            // The flag is read as an integer, and any value above zero counts as active.
            scene.active = cursor.getInt(cursor.getColumnIndex("isWidget")) > 0;
        }
        return scene;
    }

    public static void setWidget(boolean active, long id) {
        updateWidgetFlag(active, id);
    }

    /**
     * The row is chosen by _ID, with the id joined into the selection and no bound arguments;
     * because id is a long, only a number can appear there.
     */
    private static void updateWidgetFlag(boolean active, long id) {
        ContentValues cv = new ContentValues();
        cv.put("isWidget", active);
        Application.getAppContentResolver().update(contentUri, cv, _ID+"="+id, null);
    }

    /**
     * Keeps only the scenes whose server_id appears in newServerIds; each entry adds a
     * server_id!=? clause, and the clauses are joined with AND.
     */
    public static void deleteExceptServerIds(ArrayList<String> newServerIds) {
        StringBuilder selection = new StringBuilder();
        for(int i = 0; i < newServerIds.size(); i++) {
            selection.append("server_id!=? AND ");
        }

        if(selection.toString().contains(" AND ")) {
            selection = new StringBuilder(selection.toString().substring(0, selection.toString().lastIndexOf(" AND ")));
        }

        Application.getAppContentResolver().delete(contentUri, selection.toString(), (String[])newServerIds.toArray(new String[]{}));
    }
}
