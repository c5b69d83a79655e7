/*
 * Binds each camera row to an item_camera_settings list item for CameraSettingsActivity, showing
 * only the name and tagging the item with the Camera built from that row so click handlers can
 * recover it. It starts with no cursor, so nothing shows until one is swapped in.
 */
package cz.dratemex.ihcmarf.camera;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.Camera;
import cz.dratemex.ihcmarf.provider.CameraTable;

class CameraListAdapter extends CursorAdapter
{
    final CameraSettingsActivity activity;
    private LayoutInflater inflater;

    public CameraListAdapter(CameraSettingsActivity activity, Context context) {
        super(context, null, false);
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Camera camera = CameraTable.fromCursor(cursor);
        ((TextView) view.findViewById(R.id.cameraItemText)).setText(camera.name);
        view.setTag(camera);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.item_camera_settings, parent, false);
    }
}
