/*
 * Draws one day of a weekly schedule as a vertical column of coloured slot rectangles, lets the
 * user select a slot with a tap, and lets them drag its top or bottom border to change its start
 * or end minute. onDraw rebuilds the slot rectangles in rectsByDay, then draws the selected slot's
 * borders and registers a drag handle for each in watches; the touch methods read those same lists
 * from the last draw. Touch events go first to the GestureDetector, whose onDown picks the handle
 * and whose onSingleTapUp picks the slot. Moves it does not consume go to resizeSlot, and lifting
 * or cancelling commits and compacts the day through DaySchedule.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cz.dratemex.ihcmarf.model.DaySchedule;
import cz.dratemex.ihcmarf.model.ModeStep;
import cz.dratemex.ihcmarf.model.WeeklySchedule;
import cz.dratemex.ihcmarf.provider.TempScheduleTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SingleTimeScheduleView extends View implements GestureDetector.OnGestureListener {

    private Paint linePaint;

    /**
     * Rectangles of the drawn day's slots, in the same order as daySchedule.slots, so a list index
     * is also a slot index.
     */
    private ArrayList dayRects;
    /**
     * Maps a day index to its list of slot rectangles; drawSchedule clears it on every draw and
     * puts only the selected day back.
     */
    private Map rectsByDay;
    /**
     * Map a day index to arrays of the top and bottom pixel positions of its slots, filled
     * alongside rectsByDay.
     */
    private Map startsByDay;
    private Map endsByDay;

    private WeeklySchedule tempSchedule;
    private DaySchedule daySchedule;
    private GestureDetector gestureDetector;

    private Paint type1Paint;
    private Paint type2Paint;
    private Paint type3Paint;
    private Paint type4Paint;

    /**
     * Index of the selected slot within the selected day; set by a tap and replaced by the result
     * of compactAt when a drag ends.
     */
    private int selectedSlot;
    private int selectedDay;

    private TextPaint labelPaint;

    /**
     * Static, so every instance shares these; the constructor sets the column insets from the
     * display density and drawSchedule sets contentTop on each draw.
     */
    private static float contentTop;
    private static float contentEnd;
    private static float columnInsetLeft;
    private static float columnInsetRight;

    /**
     * Vertical scale set on each draw, in pixels per minute; a 1500 px high view with contentTop
     * 60 px gives (1500 - 60) / 1440 = 1.0.
     */
    private float pixelsPerMinute;

    private static float textAscent;
    private static float textDescent;
    private static float textBaseline;

    /**
     * True when the active drag moves the slot's start (top handle), false when it moves the end;
     * copied from the touched handle in onTouchEvent.
     */
    private boolean dragFromStart;
    /**
     * Index into watches of the handle hit by the last press, or -1 when the press missed every
     * handle.
     */
    private int watchIndex;
    /**
     * Drag handles of the selected slot, rebuilt by every drawSelection; holds at most two
     * entries, with the top handle first.
     */
    private ArrayList watches;

    public SingleTimeScheduleView(Context context) {
        super(context);
        dayRects = new ArrayList();
        rectsByDay = new HashMap();
        startsByDay = new HashMap();
        endsByDay = new HashMap();
        watches = new ArrayList();
        linePaint = new Paint();
        type1Paint = new Paint();
        type2Paint = new Paint();
        type3Paint = new Paint();
        type4Paint = new Paint();
        labelPaint = new TextPaint();
        // The view itself receives the gesture callbacks, so onDown and onSingleTapUp decide
        // whether a touch starts on a handle or on a slot.
        gestureDetector = new GestureDetector(context, this);
        columnInsetLeft = dpToPx(50);
        columnInsetRight = dpToPx(70);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Order matters: drawSelection reads the rectangles that drawSchedule has just rebuilt.
        drawSchedule(canvas);
        drawSelection(canvas);
    }

    private void drawSchedule(Canvas canvas) {
        float topIndent = dpToPx(15);
        contentTop = topIndent;

        // the whole day (1440 minutes) spans the height below the label row
        pixelsPerMinute = (getHeight() - contentTop) / 1440.0f;
        // Width of one day column: the view width less 100 px, split into seven days; the selected
        // day's column is offset by selectedDay times this width.
        float daySpace = (this.getWidth() - 100) / 7.0f;

        dayRects.clear();
        rectsByDay.clear();
        startsByDay.clear();
        endsByDay.clear();

        if (this.tempSchedule != null) {
            // The day is fetched again on every draw, so slot times changed by a drag are drawn at
            // their new positions.
            daySchedule = this.tempSchedule.getDay(this.selectedDay);
            // Draws the day name above the column; day 0 and any index outside 1 to 6 fall to the
            // default and draw MON at the left edge.
            switch (selectedDay) {
                case 1:
                    canvas.drawText("TUE", selectedDay * daySpace + dpToPx(7), dpToPx(20), this.labelPaint);
                    break;

                case 2:
                    canvas.drawText("WED", selectedDay * daySpace + dpToPx(5), dpToPx(20), this.labelPaint);
                    break;

                case 3:
                    canvas.drawText("THU", selectedDay * daySpace + dpToPx(7), dpToPx(20), this.labelPaint);
                    break;

                case 4:
                    canvas.drawText("FRI", selectedDay * daySpace + dpToPx(10), dpToPx(20), this.labelPaint);
                    break;

                case 5:
                    canvas.drawText("SAT", selectedDay * daySpace + dpToPx(7), dpToPx(20), this.labelPaint);
                    break;

                case 6:
                    canvas.drawText("SUN", selectedDay * daySpace + dpToPx(7), dpToPx(20), this.labelPaint);
                    break;

                default:
                    canvas.drawText("MON", 0.0f * daySpace + dpToPx(4), dpToPx(20), this.labelPaint);
                    break;
            }
            Paint currentPaint = null;

            dayRects = new ArrayList();
            float[] starts = new float[daySchedule.slots.size()];
            float[] ends = new float[daySchedule.slots.size()];
            int i = 0;
            Iterator slotIterator = daySchedule.slots.iterator();

            while (slotIterator.hasNext()) {
                ModeStep slot = (ModeStep) slotIterator.next();
                ++i;
                // Modes 1 to 4 pick a paint; any other mode keeps the paint chosen for the
                // previous slot.
                switch (slot.mode) {
                    case 1:
                        currentPaint = this.type1Paint;
                        break;
                    case 2:
                        currentPaint = this.type2Paint;
                        break;
                    case 3:
                        currentPaint = this.type3Paint;
                        break;
                    case 4:
                        currentPaint = this.type4Paint;
                }

                // Minutes become pixels below the label row: with contentTop 60 px and 1.0 px per
                // minute, a slot from minute 360 to 480 spans y 420 to 540.
                float slotStart = contentTop + (float) slot.start * this.pixelsPerMinute;
                float slotEnd = slotStart + (float) (slot.end - slot.start) * this.pixelsPerMinute;
                starts[i - 1] = slotStart;
                ends[i - 1] = slotEnd;
                canvas.drawRect(columnInsetLeft + (float) selectedDay * daySpace, slotStart, columnInsetRight + (float) selectedDay * daySpace, slotEnd, currentPaint);
                // The stored rectangle matches the drawn one exactly, so the hit tests in onDown
                // and onSingleTapUp use what the user sees.
                dayRects.add(new RectF(columnInsetLeft + (float) selectedDay * daySpace, slotStart, columnInsetRight + (float) selectedDay * daySpace, slotEnd));
            }

            // Only the selected day is stored, under its own index.
            rectsByDay.put(selectedDay, dayRects);
            startsByDay.put(selectedDay, starts);
            endsByDay.put(selectedDay, ends);

        } else {

            // Without a schedule the same label is drawn, followed by fixed bands whose ends are
            // minute values scaled by pixelsPerMinute; nothing is added to rectsByDay, so no slot
            // can be selected or dragged.
            switch (this.selectedDay) {
                case 1:
                    canvas.drawText("TUE", selectedDay * daySpace + dpToPx(7), dpToPx(20), this.labelPaint);
                    break;

                case 2:
                    canvas.drawText("WED", selectedDay * daySpace + dpToPx(5), dpToPx(20), this.labelPaint);
                    break;

                case 3:
                    canvas.drawText("THU", selectedDay * daySpace + dpToPx(7), dpToPx(20), this.labelPaint);
                    break;

                case 4:
                    canvas.drawText("FRI", selectedDay * daySpace + dpToPx(10), dpToPx(20), this.labelPaint);
                    break;

                case 5:
                    canvas.drawText("SAT", selectedDay * daySpace + dpToPx(7), dpToPx(20), this.labelPaint);
                    break;

                case 6:
                    canvas.drawText("SUN", selectedDay * daySpace + dpToPx(7), dpToPx(20), this.labelPaint);
                    break;

                default:
                    canvas.drawText("MON", 0.0f * daySpace + dpToPx(4), dpToPx(20), this.labelPaint);
                    break;
            }

            // placeholder day drawn when no schedule is set
            canvas.drawRect(columnInsetLeft + (float) selectedDay * daySpace, 95.0F * this.pixelsPerMinute, columnInsetRight + (float) selectedDay * daySpace, 500.0F * this.pixelsPerMinute, this.type1Paint);
            canvas.drawRect(columnInsetLeft + (float) selectedDay * daySpace, 500.0F * this.pixelsPerMinute, columnInsetRight + (float) selectedDay * daySpace, 750.0F * this.pixelsPerMinute, this.type3Paint);
            canvas.drawRect(columnInsetLeft + (float) selectedDay * daySpace, 750.0F * this.pixelsPerMinute, columnInsetRight + (float) selectedDay * daySpace, 1150.0F * this.pixelsPerMinute, this.type2Paint);
            canvas.drawRect(columnInsetLeft + (float) selectedDay * daySpace, 1150.0F * this.pixelsPerMinute, columnInsetRight + (float) selectedDay * daySpace, 1300.0F * this.pixelsPerMinute, this.type4Paint);
            canvas.drawRect(columnInsetLeft + (float) selectedDay * daySpace, 1300.0F * this.pixelsPerMinute, columnInsetRight + (float) selectedDay * daySpace, 1440.0F * this.pixelsPerMinute, this.type1Paint);
        }
    }

    // draws the borders of the selected slot and registers their drag handles
    private void drawSelection(Canvas canvas) {
        float watchLength = textBaseline + 4.0F * (textAscent - textDescent);
        float labelOffset = textBaseline - this.dpToPx(6);
        this.watches.clear();
        // The guard checks the selected indices against rectsByDay before any rectangle is read.
        if ((selectedSlot >= 0 || selectedDay >= 0) && selectedDay < rectsByDay.size() && selectedSlot < ((ArrayList) rectsByDay.get(selectedDay)).size()) {
            // The first slot gets no top border and the last slot no bottom border; those edges
            // also get no handle below, so they cannot be dragged.
            if (selectedSlot != 0) {
                canvas.drawLine(((RectF) ((ArrayList) this.rectsByDay.get(selectedDay)).get(selectedSlot)).left, ((RectF) ((ArrayList) this.rectsByDay.get(selectedDay)).get(selectedSlot)).top, ((RectF) ((ArrayList) this.rectsByDay.get(selectedDay)).get(selectedSlot)).right + (float) 10, ((RectF) ((ArrayList) this.rectsByDay.get(selectedDay)).get(selectedSlot)).top, this.linePaint);
            }

            if (selectedSlot != ((ArrayList) this.rectsByDay.get(this.selectedDay)).size() - 1) {
                canvas.drawLine(((RectF) ((ArrayList) this.rectsByDay.get(selectedDay)).get(selectedSlot)).left, ((RectF) ((ArrayList) this.rectsByDay.get(selectedDay)).get(selectedSlot)).bottom, ((RectF) ((ArrayList) this.rectsByDay.get(selectedDay)).get(selectedSlot)).right + (float) 10, ((RectF) ((ArrayList) this.rectsByDay.get(selectedDay)).get(selectedSlot)).bottom, this.linePaint);
            }

            // Each handle is a band 20 px tall, centred on a border and reaching 10 px past the
            // column. Inside this branch selectedSlot != 0 is true, so the top handle gets
            // fromStart true and drags the start.
            if (selectedSlot != 0) {
                watches.add(new Watches(this, ((RectF) ((ArrayList) this.rectsByDay.get(selectedDay)).get(selectedSlot)).left, ((RectF) ((ArrayList) this.rectsByDay.get(selectedDay)).get(selectedSlot)).top - (float) 10, ((RectF) ((ArrayList) this.rectsByDay.get(selectedDay)).get(selectedSlot)).right + (float) 10, ((RectF) ((ArrayList) this.rectsByDay.get(selectedDay)).get(selectedSlot)).top + (float) 10, selectedSlot != 0));
            }

            // Here selectedSlot is not the last index, so fromStart is false and the bottom handle
            // drags the end.
            if (selectedSlot != ((ArrayList) this.rectsByDay.get(selectedDay)).size() - 1) {
                watches.add(new Watches(this, ((RectF) ((ArrayList) this.rectsByDay.get(selectedDay)).get(selectedSlot)).left, ((RectF) ((ArrayList) this.rectsByDay.get(selectedDay)).get(selectedSlot)).bottom - (float) 10, ((RectF) ((ArrayList) this.rectsByDay.get(selectedDay)).get(selectedSlot)).right + (float) 10, ((RectF) ((ArrayList) this.rectsByDay.get(selectedDay)).get(selectedSlot)).bottom + (float) 10, selectedSlot == ((ArrayList) this.rectsByDay.get(selectedDay)).size() - 1));
            }

        }
    }

    private float getCorrectedWidth() {
        return getWidth() - contentTop - contentEnd;
    }

    /**
     * Converts density-independent pixels to pixels using the display density; at density 2,
     * dpToPx(15) returns 30.
     */
    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Replacing the schedule triggers a redraw, which rebuilds the rectangles for the new data.
     */
    public void setTempSchedule(WeeklySchedule weeklySchedule) {
        this.tempSchedule = weeklySchedule;
        invalidate();
    }

    /**
     * Looks the schedule up through TempScheduleTable by its server id and redraws.
     */
    public void setTempScheduleById(String serverId) {
        this.tempSchedule = TempScheduleTable.getByServerId(serverId);
        invalidate();
    }

    public WeeklySchedule getTempSchedule() {
        return this.tempSchedule;
    }

    /**
     * Moves one edge of the selected slot to the finger. For a top drag, the pixel distance above
     * rect.top becomes minutes subtracted from the start; for a bottom drag, the distance below
     * rect.bottom becomes minutes added to the end.
     */
    private void resizeSlot(MotionEvent motionEvent) {
        // The slot and its rectangle share selectedSlot as index, since both lists follow the
        // order of daySchedule.slots.
        ModeStep slot = (ModeStep) tempSchedule.getDay(selectedDay).slots.get(selectedSlot);
        RectF rectF = ((ArrayList<RectF>) rectsByDay.get(selectedDay)).get(selectedSlot);
        float newSlotStartingMinute = slot.start;
        float newSlotEndingMinute = slot.end;
        daySchedule = tempSchedule.getDay(selectedDay);
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The distance is truncated to whole pixels; with 1.0 px per minute, a top at y
                // 420, a start of 360 and a finger at y 400 give resize 20 and a new start of 340.
                final int resize = (int) (dragFromStart ? (rectF.top - motionEvent.getY()) : (motionEvent.getY() - rectF.bottom));
                if (this.dragFromStart) {
                    newSlotStartingMinute = slot.start - (resize / pixelsPerMinute);
                } else {
                    newSlotEndingMinute = slot.end + resize / pixelsPerMinute;
                }
                // Rejects a move that would leave the slot under 30 px tall; the limit is in
                // pixels, so at 1.0 px per minute it is 30 minutes. Returning here also skips the
                // redraw.
                if ((newSlotEndingMinute - newSlotStartingMinute) * pixelsPerMinute < 30)
                    return;
                slot.start = (int) newSlotStartingMinute;
                slot.end = (int) newSlotEndingMinute;
                // Clamps the result to the day's 0 to 1440 minutes; only one bound is applied per
                // move, and the start is checked first.
                if (slot.start < 0)
                    slot.start = 0;
                else if (slot.end > 1440)
                    slot.end = 1440;
                // Hands the dragged side and the slot index to DaySchedule.propagateShift after
                // the slot's own times are set.
                daySchedule.propagateShift(dragFromStart, selectedSlot);
                break;
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean eventHandled;
        if (gestureDetector.onTouchEvent(motionEvent)) {
            eventHandled = true;
        } else {
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Ending the gesture commits the changed times, and the index returned by
                    // compactAt replaces selectedSlot.
                    daySchedule.commitTimes();
                    selectedSlot = daySchedule.compactAt(selectedSlot);
                    Log.e(null, "" + selectedSlot);
                    invalidate();
                    eventHandled = true;
                    break;
                default:
                    boolean resizingSlot = false;
                    // A move resizes only when onDown found a handle under the press; watchIndex
                    // refers to the handles from the last draw.
                    if (this.watchIndex >= 0) {
                        Watches watch = (Watches) this.watches.get(this.watchIndex);
                        if (watch.top < watch.bottom && (motionEvent.getY() >= watch.top || motionEvent.getY() <= watch.top) && (motionEvent.getY() < watch.bottom || motionEvent.getY() > watch.bottom)) {
                            this.dragFromStart = watch.fromStart;
                            resizingSlot = true;
                        }
                    }
                    if (resizingSlot) {
                        resizeSlot(motionEvent);
                        eventHandled = true;
                        break;
                    }
                    eventHandled = false;
                    break;
            }
        }
        return eventHandled;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        boolean result = false;

        watchIndex = -1;
        for (int i = 0; i < watches.size(); i++) {
            Watches watch = (Watches) watches.get(i);
            if (event.getY() > watch.top && event.getY() < watch.bottom) {
                watchIndex = i;
                break;
            }
        }

        dayLoop:
        for (int day = 0; day < rectsByDay.size(); day++) {
            for (RectF rect : (ArrayList<RectF>) rectsByDay.get(day)) {
                if (rect.contains(event.getX(), event.getY())) {
                    if (rect.left == rect.right)
                        continue;
                    daySchedule = tempSchedule.getDay(day);
                    result = true;
                    break dayLoop;
                }
            }
        }

        return result;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        boolean result = false;
        if (daySchedule.slots.size() == 1) {
            return result;
        }
        for (int day = 0; day < rectsByDay.size(); day++) {
            int slotIndex = 0;
            for (RectF rect : (ArrayList<RectF>) rectsByDay.get(day)) {
                if (rect.contains(event.getX(), event.getY())) {
                    selectedSlot = slotIndex;
                    selectedDay = day;
                    daySchedule = tempSchedule.getDay(selectedDay);
                    invalidate();
                    return true;
                }
                slotIndex++;
            }
        }

        return result;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Drag handle: a RectF band around a slot border that also records whether dragging it moves
     * the slot's start (fromStart) or its end.
     */
    static class Watches extends RectF {
        final SingleTimeScheduleView scheduleView;
        public boolean fromStart;

        public Watches(SingleTimeScheduleView singleTimeScheduleView, float left, float top, float right, float bottom, boolean fromStart)
        {
            super(left, top, right, bottom);
            scheduleView = singleTimeScheduleView;
            this.fromStart = fromStart;
        }
    }
}
