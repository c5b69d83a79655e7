/*
 * Cursor adapter for the scene grid: each row is inflated from scenes_item_main, shows the scene
 * label and carries its Scene object as the view tag, which SceneFragment reads on click.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.Scene;
import cz.dratemex.ihcmarf.provider.SceneTable;

class SceneAdapter extends android.support.v4.widget.CursorAdapter {

    private LayoutInflater inflater;
    private RelativeLayout itemLayout;
    final SceneFragment fragment;

    public SceneAdapter(SceneFragment fragment, Context context) {
        // Starts with no cursor and without auto-requery; SceneFragment supplies cursors through
        // swapCursor when its loader finishes.
        super(context, null, false);
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.scenes_item_main, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The Scene is read from the row the cursor currently points at, which the CursorAdapter
        // has moved to this item's position.
        Scene scene = SceneTable.fromCursor(cursor);
        itemLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        TextView roomText = (TextView) view.findViewById(R.id.scenesItemText);
        roomText.setText(scene.label);
        if (((cursor.getPosition() + 1) % 2 == 0) || ((cursor.getPosition() + 1) % 2 == 1)) {
            itemLayout.setHorizontalGravity(Gravity.CENTER);
        } else if ((cursor.getPosition() + 1) % 3 == 0) {
            itemLayout.setHorizontalGravity(Gravity.RIGHT);
        } else {
            itemLayout.setHorizontalGravity(Gravity.LEFT);
        }

        // The tag must be set here, because the click handler takes the scene from the view and
        // not from the cursor.
        view.setTag(scene);
    }
}
