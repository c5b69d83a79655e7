/*
 * Forwards drag events from the drag-and-drop list to the fragment's SceneActionAdapter. Starting
 * a drag selects the row, ending it shows the row at its drop position, and movement is ignored.
 */
package cz.dratemex.ihcmarf.scenes;

import android.widget.ExpandableListView;

import cz.dratemex.ihcmarf.dragdrop.DragListener;

class DragCallback implements DragListener {

    final SceneAddFragment fragment;

    DragCallback(SceneAddFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDragEnd(int position) {
        fragment.deviceAdapter.showPosition(position);
    }

    @Override
    public void onDragMove(int x, int y, ExpandableListView listView) {
    }

    @Override
    public void onDragStart(int position) {
        fragment.deviceAdapter.selectPosition(position);
    }
}
