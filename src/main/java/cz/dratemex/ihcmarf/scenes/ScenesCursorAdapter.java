/*
 * Fills the scenes list from a cursor over the scene table. Each row inflates the scenes_item
 * layout, converts the cursor row into a Scene, shows its label, and attaches the Scene to the row
 * view as its tag.
 */
package cz.dratemex.ihcmarf.scenes;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.Scene;
import cz.dratemex.ihcmarf.provider.SceneTable;

class ScenesCursorAdapter extends CursorAdapter {

    final FragScenes fragment;
    private LayoutInflater inflater;

    public ScenesCursorAdapter(FragScenes fragment, Context context) {
        // The adapter starts with no cursor and with auto-requery off, so rows appear only once a
        // cursor is supplied later.
        super(context, null, false);
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The Scene is rebuilt from the cursor's current row on every bind.
        Scene scene = SceneTable.fromCursor(cursor);

        TextView textView = (TextView) view.findViewById(R.id.scenesItemText);
        textView.setText(scene.label);

        // The row carries its Scene, so code holding the view can read the scene without going
        // back to the cursor.
        view.setTag(scene);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.scenes_item, parent, false);
    }
}
