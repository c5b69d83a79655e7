/*
 * Expandable list whose group rows can be dragged. A touch down on a group row, in the left
 * quarter of the width, snapshots that row into a bitmap shown in its own WindowManager overlay
 * window. Each move shifts the overlay vertically with the finger and reports to the DragListener.
 * Any other action removes the overlay and reports the drag end; when the release is over a row,
 * it also hands the source and target {group, child} pairs to the DropListener. While dragging,
 * every event is still passed to the base list, but with Y negated.
 */
package cz.dratemex.ihcmarf.dragdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.mitalor.log.Logger;

public class DragNDropListView extends ExpandableListView {

    int dragPosition; //Drag position at drag start
    int grabOffset; //Drag item top Y offset
    /**
     * Overlay view showing the row snapshot; it is non-null only while that overlay is on screen.
     */
    ImageView dragImage;
    DropListener dropListener;
    DragListener dragListener;
    /**
     * {group, child} of the dragged row, taken from its packed position at touch down.
     */
    int[] sourcePosition = new int[2];
    /**
     * {group, child} under the finger at release; a release on a group row uses child 0.
     */
    int[] targetPosition = new int[2];
    /**
     * True from a qualifying touch down until the next action that is neither a down nor a move.
     */
    boolean dragging;
    private WindowManager windowManager;
    private WindowManager.LayoutParams dragLayoutParams;

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public void setDropListener(DropListener l) {
        dropListener = l;
    }

    public void setDragListener(DragListener l) {
        dragListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        boolean handled;

        int itemIndex = pointToPosition(x, y); //Find item index for current touch point
        // Packed group/child position of that flat index; it is PACKED_POSITION_VALUE_NULL when no
        // row is under the finger.
        long itemPosition = getExpandableListPosition(itemIndex);
        // Dragging starts only on a group touched in the left quarter of the list
        if (action == MotionEvent.ACTION_DOWN && x < this.getWidth() / 4 && getPackedPositionType(itemPosition) == PACKED_POSITION_TYPE_GROUP) {
            dragging = true;
        }
        if (!dragging) {
            handled = super.onTouchEvent(ev); //Handle event normal way
        } else {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    dragPosition = itemIndex;
                    sourcePosition[0] = getPackedPositionGroup(itemPosition);
                    sourcePosition[1] = getPackedPositionChild(itemPosition);
                    // Only a touch that lands on an actual row builds the floating image.
                    if (itemPosition != PACKED_POSITION_VALUE_NULL) {
                        View item = getChildAt(dragPosition - getFirstVisiblePosition());
                        // grabOffset ends up as row top minus the view's screen offset. E.g. y
                        // 120, row top 100 and rawY 320 give 20 - 200 = -180, so the image is
                        // placed at 120 + 180 = 300, the row's top on screen.
                        grabOffset = (y - item.getTop());
                        grabOffset -= ((int) ev.getRawY()) - y;
                        invalidateViews(); //Clear selection
                        // Passes the index among the visible children, because getChildAt counts
                        // only rows currently on screen.
                        startDrag(dragPosition - getFirstVisiblePosition(), y, getPackedPositionGroup(itemPosition));
                        moveDragView(0, y);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveDragView(0, y);
                    break;
                // Up, cancel and any other action end the drag.
                default:
                    dragging = false;
                    if (getPackedPositionType(itemPosition) == PACKED_POSITION_TYPE_GROUP) {
                        targetPosition[0] = getPackedPositionGroup(itemPosition);
                        targetPosition[1] = 0;
                    } else {
                        targetPosition[0] = getPackedPositionGroup(itemPosition);
                        targetPosition[1] = getPackedPositionChild(itemPosition);
                    }
                    // Removes the overlay and reports the source group index to onDragEnd.
                    stopDrag(sourcePosition[0]);
                    if (dropListener != null) {
                        // A drop is reported only when the release is over a row; releasing
                        // elsewhere ends the drag with no drop.
                        if (itemPosition != PACKED_POSITION_VALUE_NULL) {
                            dropListener.onDrop(sourcePosition, targetPosition);
                        }
                    }
                    break;
            }
            // For any positive y, the negated Y lies above the view's top edge, so the base
            // class's handling does not land on the row under the finger.
            ev.setLocation(ev.getX(), ev.getY() * -1);// Invert Y
            handled = super.onTouchEvent(ev); //Handle normal way for invert Y and update
        }
        return handled;
    }

    private void moveDragView(int x, int y) {
        // Moves above the list's top edge (negative y) are ignored, so the image stops at its last
        // position there.
        if (dragImage != null && y >= 0) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) dragImage.getLayoutParams();
            layoutParams.x = x;
            // Subtracting grabOffset turns the list-relative y into the overlay's screen y, as in
            // the example in onTouchEvent.
            layoutParams.y = y - grabOffset;
            windowManager.updateViewLayout(dragImage, layoutParams);
            if (dragListener != null)
                dragListener.onDragMove(x, y, this);
        }
    }

    private void startDrag(int itemIndex, int y, int groupId) {
        // Clears any leftover overlay first, so only one drag window exists at a time.
        stopDrag(itemIndex);
        View item = getChildAt(itemIndex);
        Logger.log(getClass(), (String) ((TextView) item.findViewById(R.id.sceneActionTitle)).getText());
        item.setDrawingCacheEnabled(true);
        dragListener.onDragStart(groupId);

        Logger.log(getClass(), (String) ((TextView) item.findViewById(R.id.sceneActionTitle)).getText());
        // The bitmap is copied before caching is turned off, because turning caching off drops the
        // cached image.
        Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());
        item.setDrawingCacheEnabled(false);
//        Set layout and flags for drag image
        dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.gravity = Gravity.TOP;
        dragLayoutParams.x = 0;
        dragLayoutParams.y = y - grabOffset;
        dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // NOT_TOUCHABLE lets touches pass through the overlay to the list, and NOT_FOCUSABLE
        // leaves focus where it was.
        dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.windowAnimations = 0;
        Context context = getContext();
        if (dragImage == null)
            dragImage = new ImageView(context);
        dragImage.setImageBitmap(bitmap);
        windowManager.addView(dragImage, dragLayoutParams);
    }

    /**
     * Does nothing when no overlay exists, so calling it twice is harmless.
     */
    private void stopDrag(int itemIndex) {
        if (dragImage != null) {
            if (dragListener != null)
                dragListener.onDragEnd(itemIndex);
            dragImage.setVisibility(GONE);
            // Detaches the overlay window before the reference is dropped, so no window is left
            // behind.
            windowManager.removeView(dragImage);
            dragImage.setImageBitmap(null);
            dragImage.setDrawingCacheEnabled(false);
            dragImage = null;
        }
    }
}
