/*
 * Draws a WeeklySchedule and edits it in place by touch. Every onDraw rebuilds three hit-test
 * lists: dayRectMap in drawDays, watchHandles in drawWatches and copyButtonRects in
 * drawCopyButtons. The gesture callbacks read them as last drawn, so a touch always refers to the
 * previous frame. onDown records the pressed handle and touched day, onSingleTapUp sets
 * selectedDay and selectedRow, moves in onTouchEvent drag a handle through dragHandle, and the up
 * event makes the DaySchedule commit and compact its slots. The host supplies the schedule and
 * feeds dialog results back through updateEntry, selectEntry and saveSelectedDays.
 */
package cz.dratemex.ihcmarf.heating;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.app.FragmentActivity;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.dispatch.ActionExecutor;
import cz.dratemex.ihcmarf.model.DaySchedule;
import cz.dratemex.ihcmarf.model.ModeStep;
import cz.dratemex.ihcmarf.model.Sample;
import cz.dratemex.ihcmarf.model.WeeklySchedule;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.provider.TempScheduleTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Weekly view of a temperature schedule, the heating twin of device_schedule/DeviceScheduleTimeView.
 * It draws one vertical bar per day, Monday to Sunday, with time running downward from 0 to 24 h
 * and the slots coloured by heating mode 1 to 4. Tapping a bar selects it and shows the drag
 * handles and the "COPY TO" day buttons; a long press opens HeatScheduleEditDialog for the slot.
 */
public class HeatScheduleTimeView extends View implements GestureDetector.OnGestureListener {

    /**
     * Column headers drawn as they are; index 0 is Monday, and the same index i is passed to
     * tempSchedule.getDay.
     */
    private static final String[] DAY_LABELS = {"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"};

    /**
     * Left offsets of the day labels in dp, one per day.
     */
    private static final int[] DAY_LABEL_X = {43, 46, 45, 46, 50, 45, 45};

    /**
     * Localised short day names for the copy buttons, uppercased when drawn, in the same
     * Monday-first order.
     */
    private static final int[] DAY_LABEL_IDS = {
            R.string.temp_schedule_monday_short,
            R.string.temp_schedule_tuesday_short,
            R.string.temp_schedule_wednesday_short,
            R.string.temp_schedule_thursday_short,
            R.string.temp_schedule_friday_short,
            R.string.temp_schedule_saturday_short,
            R.string.temp_schedule_sunday_short,
    };

    /**
     * Receives every touch first in onTouchEvent, with this view as its listener.
     */
    private GestureDetector gestureDetector;

    /**
     * Kept for the cast to HeatScheduleTimeActivity in onSingleTapUp.
     */
    private Context context;

    /**
     * Room above the bars for the day labels; minute 0 is drawn at this y.
     */
    private float topPadding;

    /**
     * Left and right x of Monday's bar in the unselected layout, so a bar is 20 dp wide; each
     * later day adds one dayWidth.
     */
    private float barLeft;

    private float barRight;

    private Paint gridPaint;

    /**
     * Its colour is switched per button: black on a checked button and white on an unchecked one.
     */
    private TextPaint copyLabelPaint;

    private TextPaint axisTextPaint;

    private TextPaint dayLabelPaint;

    /**
     * The four mode paints are shared across all days and their alpha is set before every rect, so
     * a dimmed day does not leave the next one faded.
     */
    private Paint redPaint;

    private Paint orangePaint;

    private Paint greenPaint;

    private Paint bluePaint;

    private TextPaint watchTextPaint;

    /**
     * Its text size also sets the minimum bar height for showing a temperature label.
     */
    private TextPaint rangeTextPaint;

    /**
     * Set from the pressed handle right before each dragHandle call.
     */
    private boolean draggingTop;

    /**
     * Index of the selected slot within the selected day, or -1 when nothing is selected.
     */
    private int selectedRow = -1;

    /**
     * -1 means the plain weekly layout; otherwise the selected day 0..6 is drawn in the first
     * column.
     */
    private int selectedDay = -1;

    /**
     * Recomputed in each drawDays; drags and slot times use the last drawn value. If getHeight() -
     * topPadding is 720 px, one minute is 0.5 px.
     */
    private float pixelsPerMinute;

    /**
     * Index into watchHandles of the handle hit by the current gesture's down event, or -1.
     */
    private int pressedHandle = -1;

    /**
     * Its size also sizes the handles and, with the copy button width, the shift of the later
     * days.
     */
    private Bitmap handleBitmap;

    private Bitmap copyOnBitmap;

    private Bitmap copyOffBitmap;

    /**
     * The day last hit by onDown(); onSingleTapUp() reads it.
     */
    private DaySchedule daySchedule;

    /**
     * Maps a day index to the rects of its slots as last drawn. When a day is selected, only that
     * day and later days are present.
     */
    private Map<Integer, ArrayList<RectF>> dayRectMap = new HashMap<>();

    /**
     * Rebuilt on every drawWatches, so pressedHandle indexes the handles of the last frame.
     */
    private ArrayList<Watches> watchHandles = new ArrayList<>();

    /**
     * Empty whenever no slot is selected, so copy buttons can only be tapped in selection mode.
     */
    private ArrayList<RectF> copyButtonRects = new ArrayList<>();

    /**
     * Copy targets keyed by day 0..6.
     */
    private SparseBooleanArray copyChecked = new SparseBooleanArray();

    /**
     * May be null until set; the drawing paths then show labels and no bars.
     */
    private WeeklySchedule tempSchedule;

    public HeatScheduleTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        gestureDetector = new GestureDetector(context, this);

        topPadding = dpToPx(35);
        barLeft = dpToPx(50);
        barRight = dpToPx(70);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.parseColor("#6D6E71"));
        gridPaint.setStrokeWidth(dpToPx(1));

        copyLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        copyLabelPaint.setTextSize(spToPx(10));
        copyLabelPaint.setColor(Color.WHITE);

        axisTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        axisTextPaint.setTextSize(spToPx(10));
        axisTextPaint.setColor(Color.WHITE);

        dayLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        dayLabelPaint.setTextSize(spToPx(14));
        dayLabelPaint.setColor(Color.WHITE);

        // The heating mode colours, as in view/HeatTimeScheduleView: 1 blue, 2 green, 3 orange,
        // 4 red.
        bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bluePaint.setColor(Color.parseColor("#009bff"));

        greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setColor(Color.parseColor("#00be00"));

        orangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        orangePaint.setColor(Color.parseColor("#ffa000"));

        redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redPaint.setColor(Color.parseColor("#f00000"));

        watchTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        watchTextPaint.setColor(Color.WHITE);
        watchTextPaint.setTextSize(spToPx(10));

        rangeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        rangeTextPaint.setColor(Color.BLACK);
        rangeTextPaint.setTextSize(spToPx(12));

        // Decoded once here and reused on every frame.
        this.handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ramecek_plan);
        this.copyOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.topeni_tydenni_prehled_dny_on);
        this.copyOffBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.topeni_tydenni_prehled_dny_off2);

        // All seven copy targets start unchecked.
        initCopyFlags();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // drawWatches() reads the rects that drawDays() builds, and drawCopyButtons() reads the
        // handles that drawWatches() builds.
        drawTimeAxis(canvas);
        drawDays(canvas);
        drawWatches(canvas);
        drawCopyButtons(canvas);
    }

    /**
     * Draws the day labels and slot bars and records each bar's rect for hit testing. When a day
     * is selected, it moves to the first column, is widened, and the later days shift right to
     * leave room for the handles and the copy column.
     */
    private void drawDays(Canvas canvas) {
        // The whole height below topPadding stands for 1440 minutes.
        pixelsPerMinute = (getHeight() - topPadding) / (24 * 60f);
        // 100 px are kept back and the rest is split into seven columns; an 800 px wide view gives
        // 100 px per column.
        float dayWidth = (getWidth() - 100) / 7f;

        // Cleared so that only days drawn in this frame can be hit.
        dayRectMap.clear();

        for (int i = 0; i <= 6; i++) {
            // Days before the selected one are not drawn
            if (selectedDay > i) continue;

            // The selected day becomes column 0: with selectedDay 2, day 4 lands in column 2.
            float column = selectedDay == -1 ? i : i - selectedDay;
            float barShift = 0;
            float barWiden = 0;
            float labelShift = 0;
            if (selectedDay == i) {
                barWiden = dpToPx(18);
                labelShift = barWiden / 2f - 6;
            } else if (selectedDay >= 0) {
                barWiden = dpToPx(18);
                barShift = handleBitmap.getWidth() + copyOnBitmap.getWidth() + dpToPx(7);
                labelShift = barShift / 2f + barWiden / 2f;
            }

            // Days other than the selected one are dimmed.
            boolean dimmed = (selectedDay > -1) && (selectedDay != i);
            dayLabelPaint.setAlpha(dimmed ? 130 : 255);
            canvas.drawText(DAY_LABELS[i], dpToPx(DAY_LABEL_X[i]) + dpToPx(labelShift) + column * dayWidth, dpToPx(20), dayLabelPaint);

            ArrayList<RectF> rects = new ArrayList<>();
            // A null schedule or a missing day draws the label only.
            DaySchedule day = tempSchedule == null ? null : tempSchedule.getDay(i);
            if (day != null) {
                for (Object slot : day.slots) {
                    ModeStep step = (ModeStep) slot;
                    Paint paint = paintForMode(step.mode);
                    paint.setAlpha(dimmed ? 130 : 255);

                    // With 0.5 px per minute, a slot from 360 to 480 spans topPadding + 180 to
                    // topPadding + 240.
                    float top = topPadding + step.start * pixelsPerMinute;
                    float bottom = top + (step.end - step.start) * pixelsPerMinute;
                    RectF rect;
                    // The selected bar grows wider to the right; an unselected bar keeps the
                    // barRight - barLeft width and only moves.
                    if (selectedDay == i) {
                        rect = new RectF(barLeft + column * dayWidth, top, barRight + barWiden + column * dayWidth, bottom);
                    } else {
                        rect = new RectF(barLeft + barShift + barWiden + column * dayWidth, top, barRight + barShift + barWiden + column * dayWidth, bottom);
                    }
                    canvas.drawRect(rect, paint);
                    rects.add(rect);

                    // The selected day shows each slot's mode temperature when the bar is taller
                    // than the text.
                    String label = temperatureLabel(step.mode);
                    if (selectedDay == i && (bottom - top) > rangeTextPaint.getTextSize()) {
                        canvas.drawText(label, rect.right - rangeTextPaint.measureText(label) - dpToPx(3), bottom - dpToPx(5), rangeTextPaint);
                    }
                }
            }
            // Every drawn day gets an entry, an empty list when the schedule has no such day.
            dayRectMap.put(i, rects);

            // No separating line after the last day
            if (i != 6) {
                float x = column * dayWidth + barShift + barWiden + dpToPx(82);
                // The line runs down to the bottom of minute 1440.
                canvas.drawLine(x, pixelsPerMinute * 45, x, topPadding + 1440 * pixelsPerMinute, gridPaint);
            }
        }
    }

    /**
     * Mode 1 is blue, 2 green, 3 orange and 4 red.
     */
    private Paint paintForMode(int mode) {
        switch (mode) {
            case 2: return greenPaint;
            case 3: return orangePaint;
            case 4: return redPaint;
            // Any other value, including 1 and unknown modes, draws in blue.
            default: return bluePaint;
        }
    }

    /**
     * The temperature of the mode's point (Sample.rank = mode, x = its temperature), or "" when
     * the schedule has no point for the mode.
     */
    private String temperatureLabel(int mode) {
        if (tempSchedule != null && tempSchedule.temperaturePoints != null) {
            for (Sample point : tempSchedule.temperaturePoints) {
                if (point != null && point.rank == mode) {
                    // The first point with a matching rank wins; the number uses the default
                    // locale with one decimal, so 21.5 shows as 21.5°.
                    return String.format("%.1f°", point.x);
                }
            }
        }
        return "";
    }

    /**
     * Draws the hour labels along the left edge, one every 4 quarter-hour steps.
     */
    private void drawTimeAxis(Canvas canvas) {
        // lo is used as 43 dp for the vertical base but as a raw 35 px x position for all labels.
        int lo = 43;
        float basePx = dpToPx(lo) + gridPaint.getStrokeWidth();
        canvas.drawText("0", (float) lo - 8, topPadding, axisTextPaint);

        // There are 96 quarter hours in a day; a label is drawn on every fourth one, giving 1 to
        // 23, while 0 and 24 are drawn separately.
        int hr = 96;
        // The spacing per quarter hour comes from the height less 38 stroke widths, so it depends
        // on gridPaint being 1 dp wide when drawn.
        float height = getHeight() - gridPaint.getStrokeWidth() * 38;
        float baseline = height / hr;
        for (int i = 4; i < hr; i += 4) {
            float y = basePx + i * baseline;
            String text = String.valueOf(i / 4);
            canvas.drawText(text, lo - 8, y - axisTextPaint.measureText(text) / 2, axisTextPaint);
        }
        canvas.drawText("24", lo - 8, getHeight() - axisTextPaint.measureText("24") + baseline + 10, axisTextPaint);
    }

    /**
     * Builds and draws the time handles of the selected slot. They sit just right of the bar, each
     * centred on the bar's top or bottom edge; the first slot has no top handle and the last no
     * bottom handle.
     */
    private void drawWatches(Canvas canvas) {
        // Cleared first so that a deselected slot leaves no handle to hit.
        watchHandles.clear();
        if (selectedRow < 0 || selectedDay < 0 || tempSchedule == null) {
            return;
        }
        ArrayList<RectF> rects = dayRectMap.get(selectedDay);
        // Guards against a row index left over after the day lost slots.
        if (rects == null || selectedRow >= rects.size()) {
            return;
        }
        RectF bar = rects.get(selectedRow);
        // Slot and rect share the index because drawDays adds rects in slot order.
        ModeStep step = (ModeStep) tempSchedule.getDay(selectedDay).slots.get(selectedRow);
        // Half the handle height centres each handle on a bar edge.
        float half = handleBitmap.getHeight() / 2f;

        if (selectedRow != 0) {
            watchHandles.add(new Watches(bar.right, bar.top - half, bar.right + handleBitmap.getWidth(), bar.top + half, true, step.start));
        }
        if (selectedRow != rects.size() - 1) {
            watchHandles.add(new Watches(bar.right, bar.bottom - half, bar.right + handleBitmap.getWidth(), bar.bottom + half, false, step.end));
        }

        for (Watches watch : watchHandles) {
            canvas.drawBitmap(handleBitmap, watch.left, watch.top, null);
            String timeText = formatTime(watch.minute);
            canvas.drawText(timeText,
                    watch.left + handleBitmap.getWidth() / 2f - watchTextPaint.measureText(timeText) / 2f + dpToPx(3),
                    watch.top + handleBitmap.getHeight() / 2f + watchTextPaint.getTextSize() / 2f - dpToPx(1.5f),
                    watchTextPaint);
        }
    }

    /**
     * Draws the "COPY TO" column for the selected day: seven day buttons spread over the height of
     * that day's bars.
     */
    private void drawCopyButtons(Canvas canvas) {
        copyButtonRects.clear();
        if (selectedDay < 0 || selectedRow < 0) {
            return;
        }
        ArrayList<RectF> rects = dayRectMap.get(selectedDay);
        if (rects == null || rects.isEmpty() || selectedRow >= rects.size()) {
            return;
        }

        // Right of the first handle when there is one, otherwise right of the selected bar.
        float buttonLeft;
        // Both handles share the same left and right, so handle 0 serves whichever one exists.
        if (selectedRow >= 0 && watchHandles.size() > 0) {
            buttonLeft = watchHandles.get(0).right + dpToPx(7);
        } else {
            buttonLeft = rects.get(selectedRow).right + dpToPx(7);
        }
        // The column spans from the top of the first slot to the bottom of the last.
        float buttonTop = rects.get(0).top;
        float buttonBottom = rects.get(rects.size() - 1).bottom;
        // One seventh of that span plus 7.9 dp per button; a 700 px span gives 100 px plus 7.9 dp.
        float step = (buttonBottom - buttonTop) / 7.0f + dpToPx(7.9f);

        Paint copyTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        copyTextPaint.setColor(Color.parseColor("#00C0F3"));
        copyTextPaint.setTextSize(spToPx(14));

        // Thinned for this line and set back to 1 dp, since drawTimeAxis and the grid read its
        // width.
        gridPaint.setStrokeWidth(dpToPx(0.8f));
        canvas.drawLine(buttonLeft, buttonTop, buttonLeft, buttonBottom, gridPaint);
        gridPaint.setStrokeWidth(dpToPx(1));

        // The heading is centred over the buttons at the same height as the day labels, 20 dp.
        canvas.drawText("COPY TO", copyOnBitmap.getWidth() / 2.0f + buttonLeft - copyTextPaint.measureText("COPY TO") / 2.0f, dpToPx(20), copyTextPaint);

        for (int i = 0; i < 7; i++) {
            float top = buttonTop + i * step;
            if (copyChecked.get(i)) {
                canvas.drawBitmap(copyOnBitmap, buttonLeft, top, null);
                copyLabelPaint.setColor(Color.BLACK);
            } else {
                canvas.drawBitmap(copyOffBitmap, buttonLeft, top, null);
                copyLabelPaint.setColor(Color.WHITE);
            }
            // Rects are added in day order, so the list index is the day index.
            copyButtonRects.add(new RectF(buttonLeft, top, buttonLeft + copyOnBitmap.getWidth(), top + copyOnBitmap.getHeight()));
            // toUpperCase uses the default locale.
            String label = getResources().getString(DAY_LABEL_IDS[i]).toUpperCase();
            canvas.drawText(label,
                    copyOnBitmap.getWidth() / 2.0f + buttonLeft - copyLabelPaint.measureText(label) / 2.0f,
                    copyOnBitmap.getHeight() / 2.0f + top + copyLabelPaint.getTextSize() / 3.0f,
                    copyLabelPaint);
        }
    }

    private void initCopyFlags() {
        for (int i = 0; i < 7; i++) {
            copyChecked.put(i, false);
        }
    }

    /**
     * Copies the selected day's slots to every day checked in the "COPY TO" column. Each day gets
     * its own copy, made by a serialize round trip, so days never share slot objects.
     */
    public void saveSelectedDays() {
        // Without a schedule or a selected day there is nothing to copy.
        if (tempSchedule == null || selectedDay < 0) {
            return;
        }
        DaySchedule source = tempSchedule.getDay(selectedDay);
        for (int i = 0; i < 7; i++) {
            // The selected day is never overwritten even if checked, and days the schedule lacks
            // are skipped.
            if (copyChecked.get(i) && i != selectedDay && source != null && tempSchedule.getDay(i) != null) {
                tempSchedule.getDay(i).slots = (ArrayList) DeviceProvider.deserialize(DeviceProvider.serialize(source.slots));
            }
        }
        invalidate();
    }

    /**
     * For example, 75 gives "01:15" and 1440 gives "24:00".
     */
    private String formatTime(int totalMinutes) {
        int hours = totalMinutes / 60;
        int minutes = totalMinutes - (hours * 60);
        return String.format("%02d", hours) + ":" + String.format("%02d", minutes);
    }

    /**
     * Places a slot edited in the dialog into the selected day; row -1 inserts a new slot.
     */
    public void updateEntry(ModeStep step, int row) {
        // With no day selected, selectedDay is -1 and updateEntryOnDay does nothing.
        updateEntryOnDay(step, row, selectedDay);
    }

    public void updateEntryOnDay(ModeStep step, int row, int day) {
        if (tempSchedule == null || day < 0 || tempSchedule.getDay(day) == null) {
            return;
        }
        tempSchedule.getDay(day).placeSlot(step, row);
        invalidate();
    }

    /**
     * Deletes the slot at row of day: it gets filler mode 1 and merges with its neighbours. The
     * selection is cleared.
     */
    public void selectEntry(int row, int day) {
        if (tempSchedule == null || day < 0 || tempSchedule.getDay(day) == null) {
            return;
        }
        daySchedule = tempSchedule.getDay(day);
        // The row returned by clearSegment is overwritten at once by clearSelection.
        selectedRow = daySchedule.clearSegment(row);
        clearSelection();
    }

    public void setTempSchedule(WeeklySchedule schedule) {
        tempSchedule = schedule;
        // The selection is kept, so a schedule with fewer slots is caught by the bounds checks in
        // drawWatches and drawCopyButtons.
        invalidate();
    }

    public void setTempScheduleById(String id) {
        // If the lookup yields null, the view draws labels without bars.
        tempSchedule = TempScheduleTable.getByServerId(id);
        invalidate();
    }

    public WeeklySchedule getTempSchedule() {
        return tempSchedule;
    }

    /**
     * Copy targets are not reset here; onSingleTapUp resets them when another day is chosen.
     */
    public void clearSelection() {
        selectedDay = -1;
        selectedRow = -1;
        invalidate();
    }

    /**
     * Moves the start or end of the selected slot with the finger, then lets the day adjust the
     * neighbouring slots.
     */
    private void dragHandle(MotionEvent e) {
        // Callers ensure selectedDay and selectedRow are set; the rect list is the one from the
        // last draw.
        DaySchedule day = tempSchedule.getDay(selectedDay);
        ModeStep step = (ModeStep) day.slots.get(selectedRow);
        RectF rect = dayRectMap.get(selectedDay).get(selectedRow);

        float newStart = step.start;
        float newEnd = step.end;
        // The displacement is measured from the bar edge as last drawn; dividing by 3 slows the
        // drag.
        if (draggingTop) {
            // The pixel distance is cast to int before dividing: top 200, finger 170 and 0.5 px
            // per minute move the start 30 / 0.5 / 3 = 20 minutes earlier.
            newStart = step.start - ((int) (rect.top - e.getY()) / pixelsPerMinute / 3f);
        } else {
            newEnd = step.end + ((int) (e.getY() - rect.bottom) / pixelsPerMinute / 3f);
        }

        // A slot is never drawn shorter than 30 pixels
        if ((newEnd - newStart) * pixelsPerMinute < 30) {
            // The move is ignored rather than clamped, so the slot keeps its previous times.
            return;
        }

        // Truncated to whole minutes.
        step.start = (int) newStart;
        step.end = (int) newEnd;
        // Clamped to the day, so a start dragged to -12 becomes 0 and an end dragged to 1460
        // becomes 1440.
        if (step.start < 0) {
            step.start = 0;
        } else if (step.end > 1440) {
            step.end = 1440;
        }

        day.propagateShift(draggingTop, selectedRow);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector consumes the down event when onDown hits something, and it consumes taps.
        // Moves are not consumed, because onScroll returns false, so they reach the switch below.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            // An up after a tap that onSingleTapUp consumed returns above and never reaches this
            // commit.
            case MotionEvent.ACTION_CANCEL:
                // After a drag the day commits its times and may merge or remove slots; the
                // selection moves to the row index it returns.
                if (tempSchedule != null && selectedDay >= 0 && tempSchedule.getDay(selectedDay) != null) {
                    DaySchedule day = tempSchedule.getDay(selectedDay);
                    day.commitTimes();
                    selectedRow = day.compactAt(selectedRow);
                }
                // Ends the drag, so later moves are ignored until a handle is pressed again.
                pressedHandle = -1;
                invalidate();
                return true;

            default:
                // Once a handle was pressed, the drag follows the finger even off the handle.
                if (pressedHandle >= 0 && pressedHandle < watchHandles.size() && selectedDay >= 0 && selectedRow >= 0) {
                    Watches watch = watchHandles.get(pressedHandle);
                    // Skips a handle with an empty rect.
                    if (watch.top < watch.bottom) {
                        this.draggingTop = watch.isTopHandle;
                        dragHandle(event);
                        return true;
                    }
                }
                return false;
        }
    }

    /**
     * Returns {day, row} of the drawn slot under the point, or null. Zero-height slots are
     * skipped; if rects overlap, the last one wins.
     */
    private int[] findSlot(float x, float y) {
        int[] hit = null;
        for (Map.Entry<Integer, ArrayList<RectF>> entry : dayRectMap.entrySet()) {
            int row = 0;
            for (RectF rect : entry.getValue()) {
                if (rect.top != rect.bottom && rect.contains(x, y)) {
                    hit = new int[]{entry.getKey(), row};
                }
                row++;
            }
        }
        return hit;
    }

    /**
     * Records the handle under the finger, then reports a hit on a bar or a copy button.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        // Reset on every down, so a drag only follows a handle pressed in this gesture.
        pressedHandle = -1;
        for (int i = 0; i < watchHandles.size(); i++) {
            if (watchHandles.get(i).contains(e.getX(), e.getY())) {
                pressedHandle = i;
                break;
            }
        }

        int[] hit = findSlot(e.getX(), e.getY());
        if (hit != null) {
            // A hit needs a drawn slot, which exists only when tempSchedule is set, so
            // tempSchedule is non-null here.
            daySchedule = tempSchedule.getDay(hit[0]);
            return true;
        }

        for (int day = 0; day < copyButtonRects.size(); day++) {
            if (copyButtonRects.get(day).contains(e.getX(), e.getY())) {
                // The toggle happens on down, so onSingleTapUp only swallows the tap.
                copyChecked.put(day, !copyChecked.get(day));
                invalidate();
                return true;
            }
        }
        // A press on a handle alone returns false, yet onTouchEvent's default branch still takes
        // the event because pressedHandle is set.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {}

    /**
     * Selects the tapped slot and its day, or leaves the selection mode when a slot is already
     * selected. A day that is one whole-day slot cannot be selected.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap on a copy button was handled in onDown() and keeps the selection.
        for (RectF rect : copyButtonRects) {
            if (rect.contains(e.getX(), e.getY())) {
                return true;
            }
        }
        // daySchedule is only replaced on a hit, so after a miss it still holds the last day hit.
        if (daySchedule == null || daySchedule.slots.size() == 1) {
            return false;
        }
        if (selectedDay == -1 || selectedRow == -1) {
            int[] hit = findSlot(e.getX(), e.getY());
            if (hit == null) {
                return false;
            }
            selectedRow = hit[1];
            // The copy targets are reset, and the activity shows its ok page, only when another
            // day gets selected.
            if (selectedDay != hit[0]) {
                initCopyFlags();
                ((HeatScheduleTimeActivity) this.context).setDisplayedPage(true);
            }
            selectedDay = hit[0];
            daySchedule = tempSchedule.getDay(selectedDay);
            invalidate();
            return true;
        } else {
            // The tap's position is not checked, so any tap off the copy buttons ends selection
            // mode.
            clearSelection();
            return true;
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Returning false lets move events fall through to onTouchEvent's own drag handling.
        return false;
    }

    /**
     * Opens the edit dialog for the long-pressed slot without changing the selection. The context
     * must be a FragmentActivity that implements ActionExecutor.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        int[] hit = findSlot(e.getX(), e.getY());
        if (hit == null) {
            return;
        }
        DaySchedule day = tempSchedule.getDay(hit[0]);
        ModeStep step = (ModeStep) day.slots.get(hit[1]);

        // The last argument tells the dialog that the day is a single slot.
        HeatScheduleEditDialog dialog = HeatScheduleEditDialog.newInstance(tempSchedule, step, hit[0], hit[1], day.slots.size() == 1);
        // The host activity, cast to ActionExecutor, receives the dialog's result.
        dialog.setListener((ActionExecutor) getContext());
        dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "scheduleEditDialog");
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Both converters read the current display metrics on each call.
     */
    private float dpToPx(float dps) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, getResources().getDisplayMetrics());
    }

    /**
     * Unlike dp, sp also follows the user's font scale.
     */
    private float spToPx(float sps) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sps, getResources().getDisplayMetrics());
    }

    /**
     * A drag handle of the selected slot; the top one moves the start, the bottom one the end.
     */
    private static class Watches extends RectF {
        /**
         * Copied into draggingTop when the gesture moves.
         */
        final boolean isTopHandle;

        /**
         * The start (top handle) or end (bottom handle) time shown on the handle.
         */
        final int minute;

        Watches(float left, float top, float right, float bottom, boolean isTopHandle, int minute) {
            super(left, top, right, bottom);
            this.isTopHandle = isTopHandle;
            this.minute = minute;
        }
    }
}
