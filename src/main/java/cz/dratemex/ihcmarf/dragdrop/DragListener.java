/*
 * Receives drag start, drag end and movement notifications from DragNDropListView's group
 * dragging.
 */
package cz.dratemex.ihcmarf.dragdrop;

import android.widget.ExpandableListView;

public interface DragListener {
    void onDragStart(int index);

    void onDragEnd(int index);

    void onDragMove(int x, int y, ExpandableListView listView);
}
