/*
 * Draws one day's heating schedule as a 24-hour timeline with four stacked mode rows and one
 * coloured bar per slot of the DaySchedule, and lets the user edit it by touch. Each onDraw
 * rebuilds the bar geometry (barStarts, barEnds, barRects), and the touch code hit-tests and edits
 * against it, so drawing and input share that state through invalidate. A tap selects a bar, and
 * drawSelection then adds draggable clock handles at its inner edges. Dragging a handle moves that
 * edge of the selected slot, and lifting the finger commits the times and compacts the schedule. A
 * long press on a bar opens an edit dialog for that slot.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.dispatch.ActionExecutor;
import cz.dratemex.ihcmarf.heating.HeatModeEditDialog;
import cz.dratemex.ihcmarf.model.DaySchedule;
import cz.dratemex.ihcmarf.model.ModeStep;

import java.util.ArrayList;

public class HeatTimeScheduleView extends View implements GestureDetector.OnGestureListener {

    private GestureDetector gestureDetector;
    /**
     * The layout sizes are static, so all instances share them, and each constructor call
     * overwrites them with values from its own resources.
     */
    private static float rowHeight;
    private static float gridSpacing;
    private static float bitmapPadding;
    private static float lineGap;
    private static float rowTopOffset;
    private static float axisTopOffset;
    private static float longTickLength;
    private static float mediumTickLength;
    private static float shortTickLength;
    private static float labelOffset;
    private static float horizontalPadding;
    private static float rightPadding;

    private Paint rowLinePaint;
    private Paint hourGridPaint;
    private Paint tickPaint;
    private Paint minorTickPaint;
    private TextPaint whiteTextPaint;
    private Paint redPaint;
    private Paint orangePaint;
    private Paint greenPaint;
    private Paint bluePaint;
    private Paint labelPaint;
    private Paint edgePaint;
    /**
     * Index into day.slots of the selected bar. The value -1, set by setDay, means nothing is
     * selected and no handles are drawn.
     */
    private int selectedIndex;
    /**
     * True when the grabbed handle moves the slot start and false when it moves the end;
     * dragBarEdge reads it.
     */
    private boolean dragStart;
    /**
     * Recomputed on every drawBars call from the current width.
     */
    private float pixelsPerMinute;
    /**
     * barStarts, barEnds and barRects hold one entry per slot in slot order, so slot i's geometry
     * is at index i; all three are rebuilt on each draw.
     */
    private float[] barStarts;
    private float[] barEnds;
    private Bitmap watchBitmap;
    private ArrayList<RectF> barRects = new ArrayList<>();
    /**
     * Hit areas of the handles currently shown; empty when nothing is selected.
     */
    private ArrayList<Watches> watchHandles = new ArrayList<>();

    private DaySchedule day;

    public HeatTimeScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, this);
        bitmapPadding = dpToPx(10);
        // Row height and row top offset come from dimension resources, and the other sizes from
        // fixed dp values.
        rowHeight = getResources().getDimension(R.dimen.heat_time_schedule_row_height);
        gridSpacing = dpToPx(11);
        lineGap = dpToPx(1.7f);
        rowTopOffset = getResources().getDimension(R.dimen.heat_time_schedule_row_top_offset);
        axisTopOffset = dpToPx(0);
        longTickLength = dpToPx(8);
        mediumTickLength = dpToPx(6);
        shortTickLength = dpToPx(4);
        labelOffset = dpToPx(0);
        horizontalPadding = dpToPx(10);
        rightPadding = dpToPx(16);

        rowLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rowLinePaint.setColor(Color.parseColor("#929698"));
        rowLinePaint.setStrokeWidth(dpToPx(1));

        edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        edgePaint.setColor(Color.parseColor("#f1f1f1"));
        edgePaint.setStrokeWidth(dpToPx(3));

        hourGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hourGridPaint.setColor(Color.parseColor("#3f474c"));
        hourGridPaint.setStrokeWidth(dpToPx(1));

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(Color.parseColor("#f0f0f0"));
        tickPaint.setStrokeWidth(dpToPx(1.5f));

        minorTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        minorTickPaint.setColor(Color.parseColor("#8a8f92"));
        minorTickPaint.setStrokeWidth(dpToPx(1));

        whiteTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        whiteTextPaint.setTextSize(spToPx(10));
        whiteTextPaint.setColor(Color.WHITE);

        redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redPaint.setColor(Color.parseColor("#f00000"));

        orangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        orangePaint.setColor(Color.parseColor("#ffa000"));

        greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setColor(Color.parseColor("#00be00"));

        bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bluePaint.setColor(Color.parseColor("#009bff"));

        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(spToPx(10));

        watchBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.time_schedule_watch);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The order matters: drawBars fills barStarts and barEnds, which drawSelection reads, and
        // it dereferences day, so setDay must come before the first draw.
        drawGrid(canvas);
        drawBars(canvas);
        drawSelection(canvas);
        drawAxis(canvas);
    }

    /**
     *
     * Draws selection borders and watches
     *
     * @param canvas canvas to draw on
     *
     */
    private void drawSelection(Canvas canvas) {
        // Bottom of the four rows, four steps of rowHeight - lineGap below rowTopOffset; this is
        // the same y as the axis line in drawAxis.
        float bottomPos = rowTopOffset + (rowHeight - lineGap) * 4;
        float watchPadding = dpToPx(6);
        // A selection of -1, or an index that no longer fits the slots, draws nothing and clears
        // the handles so touches stop hitting them.
        if(selectedIndex < 0 || selectedIndex >= day.slots.size()) {
            watchHandles.clear();
            return;
        }
        float leftOff = selectedIndex == 0 ? edgePaint.getStrokeWidth() / 2 : 0;
        float rightOff = selectedIndex == day.slots.size() - 1 ? -edgePaint.getStrokeWidth() / 2 : 0;
        // The first slot has no draggable start and the last slot no draggable end, so those edge
        // lines and handles are skipped.
        if(selectedIndex != 0)
            canvas.drawLine(barStarts[selectedIndex] + leftOff, rowTopOffset - watchPadding,
                    barStarts[selectedIndex] + leftOff, bottomPos, edgePaint);
        if(selectedIndex != day.slots.size() - 1)
            canvas.drawLine(barEnds[selectedIndex] + rightOff, rowTopOffset - watchPadding,
                    barEnds[selectedIndex] + rightOff, bottomPos, edgePaint);
        watchHandles.clear();
        // The clock bitmap is centred horizontally on the edge and sits just above the rows.
        float startWatchX = barStarts[selectedIndex] + leftOff - watchBitmap.getWidth() / 2.0f;
        float watchY = rowTopOffset - watchPadding - watchBitmap.getHeight();
        if(selectedIndex != 0) {
            // The hit area is the bitmap widened by bitmapPadding on both sides and below it. The
            // last argument is always true inside this branch, which marks this as the start
            // handle.
            watchHandles.add(new Watches(this, startWatchX - bitmapPadding, watchY,
                    startWatchX + watchBitmap.getWidth() + bitmapPadding,
                    watchY + watchBitmap.getHeight() + bitmapPadding, selectedIndex != 0));
        }
        float endWatchX = barEnds[selectedIndex] + rightOff - watchBitmap.getWidth()  / 2.0f;
        if (selectedIndex != day.slots.size() - 1) {
            // The last argument is always false inside this branch, so this handle moves the slot
            // end.
            watchHandles.add(new Watches(this, endWatchX - bitmapPadding, watchY,
                    endWatchX + watchBitmap.getWidth() + bitmapPadding,
                    watchY + watchBitmap.getHeight() + bitmapPadding,
                    selectedIndex == day.slots.size() - 1));
        }
        // The bitmap is drawn back inside the padded rectangle, at left + bitmapPadding.
        for (RectF handle : watchHandles)
            canvas.drawBitmap(watchBitmap, handle.left + bitmapPadding, handle.top, null);
    }

    /**
     *
     * Draws bars on schedule view according to modes
     *
     * @param canvas canvas to draw on
     *
     */
    private void drawBars(Canvas canvas) {
        int intArrayIndex = 0;

        // The full day of 1440 minutes spans the corrected width; for example, 720 px gives 0.5 px
        // per minute.
        pixelsPerMinute = getCorrectedWidth() / (24 * 60);

        Paint colorPaint = null;
        if (day.slots.size() == 0) {
            barRects.clear();
            return;
        }
        /*Top and bottom edge of each mode row*/
        float rowTop = rowTopOffset;
        float[] rowTops = new float[4];
        float[] rowBottoms = new float[4];
        // Rows are laid out from the top with j counting down, so mode 4 is the top row and mode 1
        // the bottom one.
        for (int j = 3; j >= 0; j--) {
            rowTops[j] = rowTop;
            // Each row ends one stroke width past the next row's top. This keeps the step between
            // row tops at rowHeight - lineGap, as in drawGrid.
            float rowBottom = rowTop + rowHeight - lineGap + rowLinePaint.getStrokeWidth();
            if (j == 0) {
                // For the bottom row, the height is reduced by the axis stroke width instead.
                rowBottom = rowTop + rowHeight - edgePaint.getStrokeWidth();
            }
            rowBottoms[j] = rowBottom;
            rowTop = rowBottom - rowLinePaint.getStrokeWidth();
        }
        barRects.clear();
        float startPositionX = horizontalPadding;
        // The arrays are sized to the slot count so that index i matches day.slots.get(i) and
        // barRects.get(i).
        barStarts = new float[day.slots.size()];
        barEnds = new float[day.slots.size()];
        for (ModeStep timeSlot : day.slots) {
            // Slot times are minutes from midnight; for example, start 360 at 0.5 px per minute
            // lands 180 px right of horizontalPadding.
            barStarts[intArrayIndex] = startPositionX + timeSlot.start * pixelsPerMinute;
            barEnds[intArrayIndex] =  barStarts[intArrayIndex] + (timeSlot.end - timeSlot.start) * pixelsPerMinute;

            // The mode, 1 to 4, picks the bar colour and row. labelPaint is recoloured for each
            // bar: black on blue and orange, white on green and red.
            switch (timeSlot.mode) {
                case 1:
                    colorPaint = bluePaint;
                    labelPaint.setColor(Color.BLACK);
                    break;
                case 2:
                    colorPaint = greenPaint;
                    labelPaint.setColor(Color.WHITE);
                    break;
                case 3:
                    colorPaint = orangePaint;
                    labelPaint.setColor(Color.BLACK);
                    break;
                case 4:
                    colorPaint = redPaint;
                    labelPaint.setColor(Color.WHITE);
                    break;
            }
            canvas.drawRect(barStarts[intArrayIndex], rowTops[timeSlot.mode - 1], barEnds[intArrayIndex], rowBottoms[timeSlot.mode - 1], colorPaint);
            // The stored rectangle matches the painted one, and taps, long presses and drags test
            // against it.
            barRects.add(new RectF(barStarts[intArrayIndex], rowTops[timeSlot.mode - 1], barEnds[intArrayIndex], rowBottoms[timeSlot.mode - 1]));

            /*Drawing labels*/
            String labelText = formatMinutes(timeSlot.start) + "-" + formatMinutes(timeSlot.end);
            float labelWidth = labelPaint.measureText(labelText);
            float barWidth = barEnds[intArrayIndex] - barStarts[intArrayIndex];
            float barHeight = rowBottoms[timeSlot.mode - 1] - rowTops[timeSlot.mode - 1];
            // The time-range label is drawn only when it fits inside the bar. It is centred
            // horizontally, with its baseline half a text size below the bar's middle.
            if(barWidth > labelPaint.measureText(labelText))
                canvas.drawText(labelText, barStarts[intArrayIndex] + barWidth / 2 - labelWidth / 2, rowTops[timeSlot.mode - 1] + barHeight / 2 + labelPaint.getTextSize() / 2, labelPaint);
            intArrayIndex++;
        }
    }

    /**
     *
     * Minutes to XX:YY formatting
     *
     * @param minutesIn minutes to format
     * @return formatted string
     *
     */
    private String formatMinutes(int minutesIn) {
        // Integer division splits the minutes: 75 gives 1 hour and 15 minutes, formatted as 01:15,
        // and 1440 gives 24:00.
        int hours = minutesIn / 60;
        int minutes = minutesIn - hours * 60;
        return String.format("%02d", hours) + ":" + String.format("%02d", minutes);
    }

    /**
     *
     * Draws axis
     *
     * @param canvas canvas to draw on
     *
     */
    private void drawAxis(Canvas canvas) {
        float horizontalLineY = rowTopOffset + (rowHeight - lineGap) * 4;

        canvas.drawLine(horizontalPadding, horizontalLineY, horizontalPadding + getCorrectedWidth(),
                horizontalLineY, edgePaint);
        // Tick 0 is inset from the left padding by one tick stroke width.
        float hour0x = horizontalPadding + tickPaint.getStrokeWidth();
        float tickTop = horizontalLineY + edgePaint.getStrokeWidth();

        canvas.drawLine(hour0x, tickTop + axisTopOffset, hour0x, tickTop + axisTopOffset + longTickLength, tickPaint);
        canvas.drawText("0", horizontalPadding, tickTop + axisTopOffset + longTickLength + labelOffset + whiteTextPaint.getTextSize(), whiteTextPaint);
        // The axis is split into 1440 / 15 = 96 intervals of 15 minutes. The span is shortened by
        // two tick strokes to keep the outer ticks inside.
        float pixelsPerFiveMin = (getCorrectedWidth() - tickPaint.getStrokeWidth() * 2) / (24 * 60 / 15);
        // The loop covers ticks 1 to 95; the 0 and 24 hour ticks are drawn outside it.
        for (int i = 1; i < 24 * 60 / 15; i++) {
            float x = hour0x + i * pixelsPerFiveMin;
            // Every 24th tick (6 hours) is long and labelled, every 4th (1 hour) is medium, and
            // the rest are short in the dimmer paint. For example, i = 48 gives 48 / 24 = 2 and
            // the label 12.
            if (i % (6 * 60 / 15) == 0) {
                canvas.drawLine(x, tickTop + axisTopOffset, x, tickTop + axisTopOffset + longTickLength, tickPaint);
                String textToDraw = null;
                switch (i / (6 * 60 / 15)) {
                    case 1:
                        textToDraw = "6";
                        break;
                    case 2:
                        textToDraw = "12";
                        break;
                    case 3:
                        textToDraw = "18";
                        break;
                }
                // Inner hour labels are centred on their tick.
                canvas.drawText(textToDraw, x - whiteTextPaint.measureText(textToDraw) / 2, tickTop + axisTopOffset + longTickLength + whiteTextPaint.getTextSize(), whiteTextPaint);
            } else if (i % (60 / 15) == 0) {
                canvas.drawLine(x, tickTop + axisTopOffset, x, tickTop + axisTopOffset + mediumTickLength, tickPaint);
            } else {
                canvas.drawLine(x, tickTop + axisTopOffset, x, tickTop + axisTopOffset + shortTickLength, minorTickPaint);
            }
        }
        // Closing 24-hour tick, one tick stroke in from the right end of the timeline, with its
        // label right-aligned to that end.
        canvas.drawLine(horizontalPadding + (getCorrectedWidth() - tickPaint.getStrokeWidth()), tickTop + axisTopOffset,
                horizontalPadding + (getCorrectedWidth() - tickPaint.getStrokeWidth()),
                tickTop + axisTopOffset + longTickLength, tickPaint);
        float lastTickTextWidth = whiteTextPaint.measureText("24");
        canvas.drawText("24", getCorrectedWidth() - lastTickTextWidth + horizontalPadding,
                tickTop + axisTopOffset + longTickLength + labelOffset +
                        whiteTextPaint.getTextSize(), whiteTextPaint);
    }

    /**
     *
     * Draws grid
     *
     * @param canvas canvas to draw on
     *
     */
    private void drawGrid(Canvas canvas) {
        // Starting half a stroke down keeps the first row line fully below rowTopOffset.
        float rowLineMargin = rowLinePaint.getStrokeWidth() / 2;
        float rowLineCurrentY = rowTopOffset + rowLineMargin * (1);
        // Each of the four rows gets a row line followed by three fainter lines gridSpacing apart.
        // Rows step by rowHeight - lineGap, matching drawBars.
        for (int i = 0; i < 4; i++, rowLineCurrentY += rowHeight - lineGap) {
            canvas.drawLine(horizontalPadding, rowLineCurrentY, horizontalPadding + getCorrectedWidth() , rowLineCurrentY, rowLinePaint);
            for (int j = 0; j < 3; j++) {
                canvas.drawLine(horizontalPadding, rowLineCurrentY + gridSpacing + j * gridSpacing, getCorrectedWidth() + horizontalPadding, rowLineCurrentY + gridSpacing + j * gridSpacing, hourGridPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean isInRect = false;
        // The gesture detector sees every event first. When it reports the event handled, such as
        // a down on a bar through onDown or a tap, this method stops there.
        if(gestureDetector.onTouchEvent(e))
            return true;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling ends a drag: the edited times are committed, and compactAt
                // returns the index the selection takes afterwards.
                day.commitTimes();
                selectedIndex = day.compactAt(selectedIndex);
                Log.e(null,"" + selectedIndex);
                invalidate();
                return true;
            default:
                // Other events count only when they fall inside a handle, and that handle decides
                // whether the drag moves the slot start or end.
                for (Watches handle : watchHandles) {
                    if(handle.contains(e.getX(), e.getY())) {
                        if(handle.left != handle.right) {
                            dragStart = handle.startHandle;
                            isInRect = true;
                            break;
                        }
                    }
                }
                // A down that neither the detector claimed nor a handle contains returns false, so
                // this view does not keep the rest of that gesture.
                if (!isInRect)
                    return false;
                dragBarEdge(e);
                return true;
        }
    }

    /**
     * Moves the start or end of the selected slot to follow the finger, using that slot's
     * rectangle from the last draw as the reference edge.
     */
    private void dragBarEdge(MotionEvent e) {
        float duration;
        ModeStep current = day.slots.get(selectedIndex);
        RectF closestRect = (RectF)barRects.get(selectedIndex);

        float newStartTime = current.start;
        float newEndTime = current.end;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The outward finger distance past the edge, in whole pixels. It is positive left
                // of the start edge or right of the end edge, which lengthens the slot.
                float variance = (int)(dragStart ? closestRect.left - e.getX() : e.getX() - closestRect.right);
                if (dragStart) {
                    // Pixels become minutes through pixelsPerMinute; for example, 10 px at 0.5 px
                    // per minute moves the start 20 minutes earlier.
                    newStartTime = current.start - variance / pixelsPerMinute;
                } else {
                    newEndTime = current.end + variance / pixelsPerMinute;
                }

                duration = newEndTime - newStartTime;
                // A move that would make the bar narrower than the clock bitmap is ignored,
                // leaving the slot unchanged.
                if(duration * pixelsPerMinute < watchBitmap.getWidth())
                    return;
                // Times are truncated to whole minutes, then clamped to the range 0 to 1440.
                current.start = (int)newStartTime;
                current.end = (int)newEndTime;
                if (current.start < 0) {
                    current.start = 0;
                } else if (current.end > 24 * 60) {
                    current.end = 24 * 60;
                }
                // day.propagateShift receives the clamped slot, which edge moved, and the slot
                // index.
                day.propagateShift(dragStart, selectedIndex);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                break;
        }
        // Redrawing rebuilds barRects, so the next move is measured from the edge just drawn.
        invalidate();
    }

    private float dpToPx(float dp) {
        // Unit code 1 is TypedValue.COMPLEX_UNIT_DIP, so dp values are converted with the display
        // metrics.
        return TypedValue.applyDimension(1, dp,
                getResources().getDisplayMetrics());
    }

    private float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public void setDay(DaySchedule day) {
        this.day = day;
        // A new day starts with no selection, so no handles or edge lines are drawn until a tap.
        this.selectedIndex = -1;
        invalidate();
    }

    public DaySchedule getDay() {
        if(day == null) return null;
        // duration is rebuilt from end - start on every call, so it matches times changed by
        // dragging.
        for(ModeStep timeSlot : day.slots) {
            timeSlot.duration = timeSlot.end - timeSlot.start;
        }
        return day;
    }

    private float getCorrectedWidth() {
        // Width of the 24-hour span, between horizontalPadding on the left and rightPadding on the
        // right.
        return getWidth() - horizontalPadding - rightPadding;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claims the down only on a bar of nonzero width. The detector then reports it handled, so
        // the view keeps receiving the gesture for taps and long presses.
        for (RectF rect : (ArrayList<RectF>) barRects) {
            if (rect.contains(e.getX(), e.getY())) {
                if(rect.left != rect.right) return true;
            }
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A day with a single slot cannot be selected, because that slot has no movable edge.
        if(day.slots.size() == 1) return false;
        int i = 0;
        boolean isInRect = false;
        // The first bar containing the tap becomes selected.
        for (RectF rect : (ArrayList<RectF>) barRects) {
            if (rect.contains(e.getX(), e.getY())) {
                isInRect = true;
                selectedIndex = i;
                break;
            }
            i++;
        }
        if (isInRect) {
            invalidate();
            return true;
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        int i = -1;
        int j = 0;
        for (RectF rect : (ArrayList<RectF>) barRects) {
            // When rectangles overlap, the last matching one wins, unlike the first-match rule in
            // onSingleTapUp.
            i = rect.contains(e.getX(), e.getY()) ? j : i;
            j++;
        }
        if (i != -1) {
            // The dialog gets the slot, its index and whether it is the only one. The hosting
            // context must be both an ActionExecutor and a support FragmentActivity for the casts
            // below.
            HeatModeEditDialog newFragment = HeatModeEditDialog.newInstance(day.slots.get(i), i, day.slots.size() == 1);
            newFragment.setListener((ActionExecutor) getContext());
            newFragment.show(((android.support.v4.app.FragmentActivity)getContext()).getSupportFragmentManager(), "scheduleEditDialog");
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
