/*
 * Binds each camera row to a grid cell inflated from item_cameras: the name always, then for
 * CameraType.Foscam a dedicated view in place of the image, and for any other type a snapshot
 * loaded through the owning fragment's ImageLoader. Each cell's tag holds the Camera so
 * CameraGridFragment.onItemClick can read it back.
 */
package cz.dratemex.ihcmarf.camera;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.Camera;
import cz.dratemex.ihcmarf.model.CameraType;
import cz.dratemex.ihcmarf.provider.CameraTable;

class CameraGridAdapter extends CursorAdapter
{
    final CameraGridFragment owner;

    private LayoutInflater inflater;

    public CameraGridAdapter(CameraGridFragment owner, Context context) {
        // Starts with no cursor and no auto-requery; the fragment's loader supplies data via
        // swapCursor.
        super(context, null, false);
        this.owner = owner;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        Camera camera = CameraTable.fromCursor(cursor);
        ((TextView) view.findViewById(R.id.itemCamerasName))
                .setText(camera.name);

        // Cells are recycled, so both branches set both visibilities rather than relying on the
        // layout default.
        if (camera.type == CameraType.Foscam) {
            ((View) view.findViewById(R.id.itemCameraFoscam))
                    .setVisibility(View.VISIBLE);
            ((View) view.findViewById(R.id.itemCameraImage))
                    .setVisibility(View.GONE);
        } else {
            ((View) view.findViewById(R.id.itemCameraFoscam))
                    .setVisibility(View.GONE);
            ((View) view.findViewById(R.id.itemCameraImage))
                    .setVisibility(View.VISIBLE);

            ImageView cameraSnapshot = (ImageView) view.findViewById(R.id.itemCameraImage);
            // Requires owner.network to be set, which happens in the fragment's onResume().
            owner.network.displayImage(camera, cameraSnapshot);
        }
        view.setTag(camera);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.item_cameras, parent, false);
    }
}
