/*
 * Draws a weekly schedule editor as one Android View: a 0–24 hour axis, seven day columns of
 * coloured time segments and, once a day is selected, drag handles showing start and end times
 * plus a column of "copy to" toggles. onDraw runs drawTimeAxis, drawDays, drawWatches and
 * drawCopyButtons in that order, and drawDays rebuilds dayRectMap, whose rectangles the later draw
 * steps and every touch handler use for hit-testing. Touches pass through a GestureDetector whose
 * onDown, onSingleTapUp and onLongPress pick handles, segments, days or copy toggles. onTouchEvent
 * drags a pressed handle through dragHandle and, on release, commits and compacts the day's
 * segments. saveSchedule copies the selected day onto every checked day.
 */
package cz.dratemex.ihcmarf.device_schedule;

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
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.dispatch.ActionExecutor;
import cz.dratemex.ihcmarf.model.DaySchedule2;
import cz.dratemex.ihcmarf.model.OutputProfile;
import cz.dratemex.ihcmarf.model.OutputType;
import cz.dratemex.ihcmarf.model.TimeSegment;
import cz.dratemex.ihcmarf.provider.DeviceScheduleTable;
import cz.dratemex.ihcmarf.provider.DeviceProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceScheduleTimeView extends View implements GestureDetector.OnGestureListener {

    /**
     * ---------------------------------------------------------------------------------------------
     * The constants
     */
    private static float rowHeight;

    /**
     * Gap subtracted from rowHeight in drawWatches; set in dp by the constructor.
     */
    private static float rowGap;

    private static float rowTopOffset;

    private static float rowSpacing;

    private static float leftPadding;

    private static float rightPadding;

    /**
     * Left x of a day's bar relative to its column; drawDays adds the column offset id * dayWidth.
     */
    private static float barLeft;

    /**
     * Right x of a day's bar; at 50 dp and 70 dp the bar is 20 dp wide before the selected-day
     * widening is added.
     */
    private static float barRight;

    /**
     * Short day-name resources indexed 0 = Monday to 6 = Sunday, matching the day indices of the
     * schedule and of copyChecked.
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
     * ---------------------------------------------------------------------------------------------
     */

    private GestureDetector gestureDetector;

    /**
     * Kept so onSingleTapUp can cast it to DeviceScheduleTimeActivity.
     */
    private Context context;

    private Paint gridPaint;

    private Paint trackPaint;

    private TextPaint copyLabelPaint;

    private TextPaint axisTextPaint;

    private TextPaint dayLabelPaint;

    private Paint redPaint;

    private Paint orangePaint;

    private Paint greenPaint;

    private Paint bluePaint;

    private Paint greyPaint;

    private Paint watchTextPaint;

    private Paint rangeTextPaint;

    /**
     * Set from the pressed handle in onTouchEvent; tells dragHandle whether to move the segment's
     * start (true) or its end (false).
     */
    private boolean draggingTop;

    /**
     * Index of the selected segment within the selected day, or -1 when none is selected.
     */
    private int selectedRow;

    /**
     * Selected day 0..6, or -1; when set, drawDays skips earlier days, moves this day to the first
     * column and dims the rest.
     */
    private int selectedDay;

    /**
     * Recomputed on every drawDays pass from the view height, so it follows size changes.
     */
    private float pixelsPerMinute;

    /**
     * Index into watchHandles found by onDown, or -1 when the touch missed every handle.
     */
    private int pressedHandle;

    private Bitmap handleBitmap;

    private Bitmap copyOnBitmap;

    private Bitmap copyOffBitmap;

    /**
     * The day last drawn, tapped or edited; several methods reassign it and onSingleTapUp and
     * onTouchEvent read whatever was assigned last.
     */
    private DaySchedule2 daySchedule;

    /**
     * Replaced by a fresh list for each day in drawDays, so each value stored in dayRectMap keeps
     * its own rectangles.
     */
    private ArrayList dayRects = new ArrayList();

    /**
     * Rebuilt by drawWatches with zero, one or two handles for the selected segment.
     */
    private ArrayList watchHandles = new ArrayList();

    /**
     * Day index to its list of RectF, one per segment in segment order; only drawn days are keys,
     * which is why the hit-test loops start at 7 - size().
     */
    private Map dayRectMap = new HashMap();

    /**
     * Day index to the pixel tops of its segments, parallel to dayRectMap.
     */
    private Map dayStartsMap = new HashMap();

    /**
     * Day index to the pixel bottoms of its segments.
     */
    private Map dayEndsMap = new HashMap();

    /**
     * Rebuilt on every draw while a day is selected; list position i is the copy toggle for day i.
     */
    private ArrayList copyButtonRects = new ArrayList();

    /**
     * Day index to whether saveSchedule copies the selected day onto that day.
     */
    private SparseBooleanArray copyChecked = new SparseBooleanArray();

    private OutputProfile deviceSchedule;

    private OutputType deviceType;

    /**
     * Set to the handle bitmap width on each drawDays pass and used to shift the columns after the
     * selected day.
     */
    float barWidth;

    /**
     * Needs the Context and AttributeSet constructor so the view can be inflated from a layout.
     */
    public DeviceScheduleTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        gestureDetector = new GestureDetector(context, this);

        /**
         * Set the constant parameters
         */
        this.rowHeight      = getResources().getDimension(R.dimen.heat_time_schedule_row_height);
        // The constant layout values are converted from dp once, using the display density.
        this.rowGap         = dpToPx(1.7f);
        this.rowTopOffset   = getResources().getDimension(R.dimen.heat_time_schedule_row_top_offset);

        this.rowSpacing     = dpToPx(0);

        this.leftPadding    = dpToPx(40);

        this.rightPadding   = dpToPx(16);

        // Bar edges within a day column; drawDays later moves them by the column offset.
        this.barLeft        = dpToPx(50);

        this.barRight       = dpToPx(70);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.parseColor("#6D6E71"));
        gridPaint.setStrokeWidth(dpToPx(1));

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.parseColor("#f1f1f1"));
        trackPaint.setStrokeWidth(dpToPx(3));

        copyLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        copyLabelPaint.setTextSize(spToPx(10));
        copyLabelPaint.setColor(Color.WHITE);

        axisTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        axisTextPaint.setTextSize(spToPx(10));
        axisTextPaint.setColor(Color.WHITE);

        dayLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        dayLabelPaint.setTextSize(spToPx(14));
        dayLabelPaint.setColor(Color.WHITE);

        /**
         * Initialise the paints for particular bar-sections
         */
        redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redPaint.setColor(Color.parseColor("#F82D26"));

        orangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        orangePaint.setColor(Color.parseColor("#F5863C"));

        greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setColor(Color.parseColor("#93A26C"));

        bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bluePaint.setColor(Color.parseColor("#00C0F3"));

        greyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greyPaint.setColor(Color.DKGRAY);

        watchTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        watchTextPaint.setColor(Color.WHITE);
        watchTextPaint.setTextSize(spToPx(10));

        rangeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        rangeTextPaint.setColor(Color.BLACK);
        rangeTextPaint.setTextSize(spToPx(12));

        /**
         * The selected row & day identifier initialization
         */
        selectedRow = -1;
        selectedDay = -1;

        pressedHandle = -1;

        // The three bitmaps are decoded once, and their sizes drive where handles, widened bars
        // and the copy column are placed.
        this.handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ramecek_plan);
        this.copyOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.topeni_tydenni_prehled_dny_on);
        this.copyOffBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.topeni_tydenni_prehled_dny_off2);

        barWidth = 0;

        // Starts with all seven copy targets unchecked.
        initCopyFlags();
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Order matters: drawDays fills dayRectMap, which drawWatches and drawCopyButtons read,
        // and it sets leftPadding to 35 dp, so on the very first draw the axis still uses the
        // constructor's 40 dp.
        drawTimeAxis(canvas);
        drawDays(canvas);
        drawWatches(canvas);
        drawCopyButtons(canvas);

    }

    /**
     * Lays out each drawn day as a column of stacked segment bars whose y comes from minutes since
     * midnight; with no profile it draws fixed sample bands instead.
     */
    private void drawDays(Canvas canvas) {

        leftPadding = dpToPx(35);
        // Spreads 1440 minutes over the height left below the top padding; a 1475 px tall view
        // with 35 px padding gives 1 px per minute.
        pixelsPerMinute = (float) (getHeight() - leftPadding) / (24 * 60f);
        // Column width: the view width minus 100 px, split seven ways, e.g. 800 px wide gives 100
        // px per day.
        float dayWidth = (float) (1f * (getWidth() - 100) / 7f);

        dayRects.clear();
        dayRectMap.clear();
        dayStartsMap.clear();
        dayEndsMap.clear();

        if (deviceSchedule != null) {

            for (int i = 0; i <= 6; i++) {
                // Days before the selected one are not drawn
                if ((selectedDay > i) && (selectedDay != -1)) continue;

                daySchedule = deviceSchedule.getDay(i);

                // id is the column this day occupies, which can differ from the day index i.
                float id = i;
                float dayCopyShift = 0.0f;
                float mondayTextShift = 0.0f;
                float width_control1 = 0.0f;

                barWidth = handleBitmap.getWidth();

                // Subtracting selectedDay moves the selected day into column 0: with selectedDay
                // 3, day 3 gets id 0 and day 4 gets id 1; with no selection id stays i.
                if (selectedDay <= i) {
                    if (selectedDay == -1) {
                        id -= (selectedDay + 1);
                    } else {
                        id -= selectedDay;
                    }
                }
                // The selected bar gets 18 dp more width, and later days are pushed right by
                // handle width + copy button width + 7 dp so handles and the copy column fit
                // between them.
                if (selectedDay == i) {
                    width_control1 = dpToPx(18);
                    dayCopyShift = barWidth + copyOnBitmap.getWidth() + dpToPx(7);
                } else if (selectedDay < 0) {
                    width_control1 = dpToPx(0);
                } else if (selectedDay < i) {
                    width_control1 = dpToPx(18);
                    dayCopyShift = barWidth + copyOnBitmap.getWidth() + dpToPx(7);
                } else {
                    width_control1 = dpToPx(0);
                }

                // Label shift keeps the day name over its moved bar; the selected day uses only
                // half the extra width.
                if (selectedDay <= i) {
                    if (selectedDay == i) {
                        mondayTextShift = width_control1 / 2f - 6;
                    } else {
                        mondayTextShift = dayCopyShift / 2.0f + width_control1 / 2f;
                    }
                }

                // Paints are shared across days, so the alpha must be set for every day: 130 dims
                // days other than the selected one.
                if ((selectedDay > -1) && (selectedDay != i)) {
                    dayLabelPaint.setAlpha(130);
                } else {
                    dayLabelPaint.setAlpha(255);
                }

                // Each day name has its own x offset so labels of different widths sit over their
                // bars.
                switch (i) {
                    case 0: canvas.drawText(
                            "MON",
                            dpToPx(43) + dpToPx(mondayTextShift) + id * dayWidth,
                            dpToPx(20),
                            dayLabelPaint);
                        break;
                    case 1: canvas.drawText(
                            "TUE",
                            dpToPx(46) + dpToPx(mondayTextShift) + id * dayWidth,
                            dpToPx(20),
                            dayLabelPaint);
                        break;
                    case 2: canvas.drawText(
                            "WED",
                            dpToPx(45) + dpToPx(mondayTextShift) + id * dayWidth,
                            dpToPx(20),
                            dayLabelPaint);
                        break;
                    case 3: canvas.drawText(
                            "THU",
                            dpToPx(46) + dpToPx(mondayTextShift) + id * dayWidth,
                            dpToPx(20),
                            dayLabelPaint);
                        break;
                    case 4: canvas.drawText(
                            "FRI",
                            dpToPx(50) + dpToPx(mondayTextShift) + id * dayWidth,
                            dpToPx(20),
                            dayLabelPaint);
                        break;
                    case 5: canvas.drawText(
                            "SAT",
                            dpToPx(45) + dpToPx(mondayTextShift) + id * dayWidth,
                            dpToPx(20),
                            dayLabelPaint);
                        break;
                    case 6: canvas.drawText(
                            "SUN",
                            dpToPx(45) + dpToPx(mondayTextShift) + id * dayWidth,
                            dpToPx(20),
                            dayLabelPaint);
                        break;
                    default: break;
                }

                // A new list rather than clear(), because the previous list object is already
                // stored in dayRectMap for the previous day.
                dayRects = new ArrayList();
                float[] starts = new float[daySchedule.segments.size()];
                float[] ends = new float[daySchedule.segments.size()];
                int idx = 0;

                // idx counts segments so starts and ends stay parallel to the segment list.
                for (TimeSegment segmentInDay : (ArrayList<TimeSegment>) daySchedule.segments) {
                    Paint segmentPaint;
                    String rangeValue = "";

                    idx++;

                    // Colour and text for each segment depend on the output type and the segment's
                    // mode; switch outputs show blue for mode 1 and grey otherwise.
                    if (this.deviceType == OutputType.switch_type) {
                        switch (segmentInDay.mode) {
                            case 0:
                                segmentPaint = greyPaint;
                                rangeValue = "";
                                break;

                            case 1: segmentPaint = bluePaint;
                                rangeValue = "";
                                break;

                            default: segmentPaint = greyPaint;
                                rangeValue = "";
                        }
                    }
                    else if (this.deviceType == OutputType.shutters_type) {
                        // Shutters show blue for mode 1 and green for every other mode, with no
                        // text.
                        switch (segmentInDay.mode) {
                            case 1:
                                segmentPaint = bluePaint;
                                rangeValue = "";
                                break;

                            case 2: segmentPaint = greenPaint;
                                rangeValue = "";
                                break;

                            default: segmentPaint = greenPaint;
                                rangeValue = "";
                        }
                    }
                    else if (this.deviceType == OutputType.rgb) {
                        // For RGB outputs mode 1 is grey with level 1's value; other modes
                        // recolour the shared redPaint to the RGB of levels[mode - 1], and that
                        // colour stays set until the paint is recoloured.
                        if (segmentInDay.mode == 1) {
                            segmentPaint = greyPaint;
                            rangeValue = deviceSchedule.findLevel(1).value + "%";
                        } else {
                            segmentPaint = redPaint;
                            segmentPaint.setColor(
                                    Color.argb(255, (deviceSchedule.levels[segmentInDay.mode - 1]).red, (deviceSchedule.levels[segmentInDay.mode - 1]).green, (deviceSchedule.levels[segmentInDay.mode - 1]).blue)
                            );

                            rangeValue = deviceSchedule.levels[segmentInDay.mode - 1].value + "%";
                        }
                    }
                    else if (this.deviceType == OutputType.white) {
                        // White outputs map the level's white value through colorForLevel, again
                        // by recolouring the shared redPaint.
                        if (segmentInDay.mode == 1) {
                            segmentPaint = greyPaint;
                            rangeValue = deviceSchedule.findLevel(1).value + "%";
                        } else {
                            segmentPaint = redPaint;
                            segmentPaint.setColor(colorForLevel(deviceSchedule.levels[segmentInDay.mode - 1].white));
                            rangeValue = deviceSchedule.levels[segmentInDay.mode - 1].value + "%";
                        }
                    }
                    else {
                        // Other output types label each segment with its level's percentage and
                        // colour modes 1 to 4 grey, green, orange and red, with blue for anything
                        // else.
                        rangeValue = deviceSchedule.findLevel(segmentInDay.mode).value + "%";

                        switch (segmentInDay.mode) {
                            case 1: segmentPaint = greyPaint; break;

                            case 2: segmentPaint = greenPaint; break;

                            case 3: segmentPaint = orangePaint; break;

                            case 4: segmentPaint = redPaint; break;

                            default: segmentPaint = bluePaint;
                        }
                    }



                    // Alpha is reset for every segment because the paint objects are shared by all
                    // days and types.
                    if ((selectedDay > -1) && (selectedDay != i)) {
                        segmentPaint.setAlpha(130);
                    } else {
                        segmentPaint.setAlpha(255);
                    }

                    // Minutes become y positions: start 360 and end 720 at 1 px per minute with 35
                    // px padding give top 395 and bottom 755.
                    float top = leftPadding + segmentInDay.start * pixelsPerMinute;
                    float bottom = top + (segmentInDay.end - segmentInDay.start) * pixelsPerMinute;

                    starts[idx - 1] = top;
                    ends[idx - 1] = bottom;

                    // The selected day's bar is widened, and its percentage is drawn right-aligned
                    // 3 dp inside the bar only when the bar is taller than the text size.
                    if (selectedDay == i) {
                        canvas.drawRect(id * dayWidth + barLeft, top, (float) (barRight + width_control1) + id * dayWidth, bottom, segmentPaint);
                        dayRects.add(new RectF(barLeft + id * dayWidth, top, (float) (barRight + width_control1) + id * dayWidth, bottom));
                        if ((bottom - top) > rangeTextPaint.getTextSize()) {
                            canvas.drawText(
                                    rangeValue,
                                    (float) (barRight + width_control1) + id * dayWidth - rangeTextPaint.measureText(rangeValue) - dpToPx(3),
                                    bottom - dpToPx(5),
                                    rangeTextPaint);
                        }
                    } else {
                        // Other days are shifted by dayCopyShift + width_control1, and the stored
                        // rect matches the drawn one so hit-tests line up.
                        canvas.drawRect(id * dayWidth + (barLeft + dayCopyShift + width_control1), top, id * dayWidth + (barRight + dayCopyShift + width_control1), bottom, segmentPaint);
                        dayRects.add(new RectF(dayCopyShift + width_control1 + barLeft + id * dayWidth, top, (float) (barRight + dayCopyShift + width_control1) + id * dayWidth, bottom));
                    }

                }
                // Stored per day after the segment loop so later draw steps and touch handlers can
                // find each segment's rectangle.
                dayRectMap.put(i, dayRects);
                dayStartsMap.put(i, starts);
                dayEndsMap.put(i, ends);

                // Check if last day which the grey separating line shouldn't be drawn
                if (!(i == 6)) {
                    // Separator at 82 dp right of the column start, running from the 45-minute
                    // mark down to the end of the day.
                    canvas.drawLine(
                            id * dayWidth + (dayCopyShift + width_control1 + dpToPx(82)), pixelsPerMinute * 45,
                            id * dayWidth + (dayCopyShift + width_control1 + dpToPx(82)), leftPadding + 1440 * pixelsPerMinute,
                            gridPaint);
                }
            }
        } else {
            // Without a profile each column shows the same fixed sample bands, at minutes 95, 500,
            // 750, 1150, 1300 and 1440.
            for (int i = 0; i <= 6; i++) {
                switch (i) {
                    case 0: canvas.drawText("MON", dpToPx(43) + i * dayWidth, dpToPx(20), dayLabelPaint); break;

                    case 1: canvas.drawText("TUE", dpToPx(46) + i * dayWidth, dpToPx(20), dayLabelPaint); break;

                    case 2: canvas.drawText("WED", dpToPx(44) + i * dayWidth, dpToPx(20), dayLabelPaint); break;

                    case 3: canvas.drawText("THU", dpToPx(46) + i * dayWidth, dpToPx(20), dayLabelPaint); break;

                    case 4: canvas.drawText("FRI", dpToPx(50) + i * dayWidth, dpToPx(20), dayLabelPaint); break;

                    case 5: canvas.drawText("SAT", dpToPx(45) + i * dayWidth, dpToPx(20), dayLabelPaint); break;

                    case 6: canvas.drawText("SUN", dpToPx(45) + i * dayWidth, dpToPx(20), dayLabelPaint); break;

                    default: break;
                }

                if (i == 0) {
                    canvas.drawRect(barLeft + i * dayWidth, 95 * pixelsPerMinute, barRight + i * dayWidth, 500 * pixelsPerMinute, bluePaint);
                    canvas.drawRect(barLeft + i * dayWidth, 500 * pixelsPerMinute, barRight + i * dayWidth, 750 * pixelsPerMinute, orangePaint);
                    canvas.drawRect(barLeft + i * dayWidth, 750 * pixelsPerMinute, barRight + i * dayWidth,1150 * pixelsPerMinute, greenPaint);
                    canvas.drawRect(barLeft + i * dayWidth,1150 * pixelsPerMinute, barRight + i * dayWidth,1300 * pixelsPerMinute, redPaint);
                    canvas.drawRect(barLeft + i * dayWidth,1300 * pixelsPerMinute, barRight + i * dayWidth,1440 * pixelsPerMinute, bluePaint);
                } else {
                    canvas.drawRect(barLeft + i * dayWidth, 95 * pixelsPerMinute, barRight + i * dayWidth, 500 * pixelsPerMinute, bluePaint);
                    canvas.drawRect(barLeft + i * dayWidth, 500 * pixelsPerMinute, barRight + i * dayWidth, 750 * pixelsPerMinute, orangePaint);
                    canvas.drawRect(barLeft + i * dayWidth, 750 * pixelsPerMinute, barRight + i * dayWidth,1150 * pixelsPerMinute, greenPaint);
                    canvas.drawRect(barLeft + i * dayWidth,1150 * pixelsPerMinute, barRight + i * dayWidth,1300 * pixelsPerMinute, redPaint);
                    canvas.drawRect(barLeft + i * dayWidth,1300 * pixelsPerMinute, barRight + i * dayWidth,1440 * pixelsPerMinute, bluePaint);
                }
                // Check if last day which the grey separating line shouldn't be drawn
                if (!(i == 6)) {
                    canvas.drawLine(i * dayWidth + dpToPx(82), pixelsPerMinute * 45, i * dayWidth + dpToPx(82), pixelsPerMinute * 1440, gridPaint);
                }
            }
        }
    }

    /**
     * Labels the vertical axis: 96 quarter-hour steps span the height minus 38 stroke widths, and
     * a label is drawn on every fourth step, i.e. every hour.
     */
    private void drawTimeAxis(Canvas canvas) {
        int lo = 43;
        float basePx = dpToPx(lo) + gridPaint.getStrokeWidth();
        // The x of 35 is used in raw pixels here, while basePx turns the same 43 into dp.
        canvas.drawText("0", (float) lo - 8, leftPadding, axisTextPaint);

        int hr = 96;
        float height = getHeight() - gridPaint.getStrokeWidth() * 38;
        float baseline = height / hr;
        for (int i = 1; i < hr; i++) {
            float y = basePx + i * baseline;
            String text = null;
            if ((i % 4) == 0) {
                // Steps 24, 48 and 72 are the only multiples of 24 below 96, so text is always 6,
                // 12 or 18 here and never null.
                if ((i % 24) == 0) {
                    switch (i / 24) {
                        case 1: text = "6"; break;
                        case 2: text = "12"; break;
                        case 3: text = "18"; break;
                        default:
                    }
                    canvas.drawText(text, lo - 8, y - axisTextPaint.measureText(text) / 2, axisTextPaint);
                } else {
                    // Other hours show step / 4, e.g. step 28 gives "7" at y = basePx + 28 *
                    // baseline.
                    text = String.valueOf(i / 4);
                    canvas.drawText(text, lo - 8, y - axisTextPaint.measureText(text) / 2, axisTextPaint);
                }

            }
        }
        // "24" is placed from the view's bottom edge rather than from the step loop.
        canvas.drawText("24", lo - 8, getHeight() - axisTextPaint.measureText("24") + baseline + 10, axisTextPaint);
    }



    /**
     * Builds and draws the time handles for the selected segment, placed just right of its bar and
     * centred on its top and bottom edges.
     */
    private void drawWatches(Canvas canvas) {
        // This is where we draw the time watches
        float desiredHeight = rowHeight - rowGap;
        float xOffset = desiredHeight * 4 + rowTopOffset;
        float leftOffset = this.rowTopOffset - dpToPx(6);

        watchHandles.clear();
        if (selectedRow >= 0 || selectedDay >= 0) {
            // Requires the selected row to exist in the rectangles from the last drawDays pass.
            if ((selectedDay < 7) && (selectedRow < ((ArrayList) dayRectMap.get(selectedDay)).size())) {

                // The first segment gets no top handle, since its start is the beginning of the
                // day; in this branch the topLeft argument is always true.
                if (selectedRow != 0) {
                    watchHandles.add(
                            new Watches(
                                    ((RectF) ((ArrayList) dayRectMap.get(selectedDay)).get(selectedRow)).right,
                                    ((RectF) ((ArrayList) dayRectMap.get(selectedDay)).get(selectedRow)).top - handleBitmap.getHeight() / 2f,
                                    ((RectF) ((ArrayList) dayRectMap.get(selectedDay)).get(selectedRow)).right + handleBitmap.getWidth(),
                                    ((RectF) ((ArrayList) dayRectMap.get(selectedDay)).get(selectedRow)).top + handleBitmap.getHeight() / 2f,
                                    selectedRow != 0,
                                    true,
                                    ((TimeSegment) deviceSchedule.getDay(selectedDay).segments.get(selectedRow)).start,
                                    ((TimeSegment) deviceSchedule.getDay(selectedDay).segments.get(selectedRow)).end
                            )
                    );
                }

                // The last segment gets no bottom handle; here the topLeft argument is always
                // false, so isTopHandle tells the two handles apart.
                if (selectedRow != ((ArrayList) dayRectMap.get(selectedDay)).size() - 1) {
                    watchHandles.add(new Watches(
                                    ((RectF) ((ArrayList) dayRectMap.get(selectedDay)).get(selectedRow)).right,
                                    ((RectF) ((ArrayList) dayRectMap.get(selectedDay)).get(selectedRow)).bottom - handleBitmap.getHeight() / 2f,
                                    ((RectF) ((ArrayList) dayRectMap.get(selectedDay)).get(selectedRow)).right + handleBitmap.getWidth(),
                                    ((RectF) ((ArrayList) dayRectMap.get(selectedDay)).get(selectedRow)).bottom + handleBitmap.getHeight() / 2f,
                                    selectedRow == ((ArrayList) dayRectMap.get(selectedDay)).size() - 1,
                                    false,
                                    ((TimeSegment) deviceSchedule.getDay(selectedDay).segments.get(selectedRow)).start,
                                    ((TimeSegment) deviceSchedule.getDay(selectedDay).segments.get(selectedRow)).end
                            )
                    );
                }

                for (Watches watch : (ArrayList<Watches>)watchHandles) {
                    canvas.drawBitmap(handleBitmap, watch.left, watch.top,null);

                    String timeText = "";

                    // A top handle shows the segment's start time, a bottom handle its end, e.g.
                    // 605 minutes shows "10:05".
                    if (watch.start) {
                        timeText = formatTime(watch.startMinute);
                    } else {
                        timeText = formatTime(watch.endMinute);
                    }

                    canvas.drawText(timeText,
                            watch.left + handleBitmap.getWidth() / 2f - watchTextPaint.measureText(timeText) / 2f + dpToPx(3),
                            watch.top + handleBitmap.getHeight() / 2f + watchTextPaint.getTextSize() / 2f - dpToPx(1.5f),
                            watchTextPaint);
                }
            }
        }
    }

    /**
     * Draws seven copy toggles in a column right of the selected day, spread over the height of
     * that day's whole bar.
     */
    private void drawCopyButtons(Canvas canvas) {
        if (selectedDay >= 0) {
            copyButtonRects.clear();

            float buttonHorScale = 0;

            float buttonVertStart = 0;
            float buttonVertEnd = 0;

            // With a handle shown the column starts 7 dp right of the first handle; otherwise 7 dp
            // right of the selected row's bar.
            if ((selectedRow >= 0) && (watchHandles.size() > 0)) {
                buttonHorScale = ((Watches)watchHandles.get(0)).right + dpToPx(7);
                buttonVertStart = ((RectF)((ArrayList)dayRectMap.get(selectedDay)).get(0)).top;
                buttonVertEnd = ((RectF)((ArrayList)dayRectMap.get(selectedDay)).get(((ArrayList)dayRectMap.get(selectedDay)).size() - 1)).bottom;
            } else {
                buttonHorScale = ((RectF)((ArrayList)dayRectMap.get(selectedDay)).get(selectedRow)).right + dpToPx(7);
                buttonVertStart = ((RectF)((ArrayList)dayRectMap.get(selectedDay)).get(0)).top;
                buttonVertEnd = ((RectF)((ArrayList)dayRectMap.get(selectedDay)).get(((ArrayList)dayRectMap.get(selectedDay)).size() - 1)).bottom;
            }

            // Each button's slot is a seventh of the bar height plus 7.9 dp; with a 1440 px span
            // at density 1, button 3 sits about 641 px below the top.
            float buttonVertScale = (float)((buttonVertEnd - buttonVertStart) / 7.0f);

            Paint copyTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            copyTextPaint.setColor(Color.parseColor("#00C0F3"));

            copyTextPaint.setTextSize(spToPx(14));
            // gridPaint is shared with the day separators, so its stroke is thinned for this line
            // and then restored to 1 dp.
            gridPaint.setStrokeWidth(dpToPx(0.8f));
            canvas.drawLine(buttonHorScale, buttonVertStart, buttonHorScale, buttonVertEnd, gridPaint);
            gridPaint.setStrokeWidth(dpToPx(1));

            canvas.drawText("COPY TO", (float)(copyOnBitmap.getWidth() / 2.0f + buttonHorScale - dayLabelPaint.measureText("COPY TO") / 2.0f), dpToPx(20), copyTextPaint);

            for (int i = 0; i < 7; i++) {
                // Checked toggles use the "on" bitmap with black text, unchecked ones the "off"
                // bitmap with white text.
                if (copyChecked.get(i)) {
                    canvas.drawBitmap(copyOnBitmap, buttonHorScale, buttonVertStart + i * (dpToPx(7.9f) + buttonVertScale), null);
                    copyLabelPaint.setColor(Color.BLACK);
                } else {
                    canvas.drawBitmap(copyOffBitmap, buttonHorScale, buttonVertStart + i * (dpToPx(7.9f) + buttonVertScale), null );
                    copyLabelPaint.setColor(Color.WHITE);
                }
                // The rect matches the bitmap bounds; its list position is the day index used by
                // toggleCopyDay.
                copyButtonRects.add(new RectF(buttonHorScale, buttonVertStart + i * (dpToPx(7.9f) + buttonVertScale),
                        buttonHorScale + copyOnBitmap.getWidth(), buttonVertStart + copyOnBitmap.getHeight() + i * (dpToPx(7.9f) + buttonVertScale)));
                canvas.drawText(getResources().getString(this.DAY_LABEL_IDS[i]).toUpperCase(),
                        (float)(copyOnBitmap.getWidth() / 2.0f + buttonHorScale - watchTextPaint.measureText(getResources().getString(this.DAY_LABEL_IDS[i])) / 2.0f),
                        (float)(copyOnBitmap.getHeight() / 2.0f + buttonVertStart + watchTextPaint.getTextSize() / 3.0f + i * (dpToPx(7.9f) + buttonVertScale)),
                        copyLabelPaint);
            }
        }
    }

    /**
     * Puts keys 0..6, which is why copyChecked.size() is seven in saveSchedule.
     */
    private void initCopyFlags() {
        for (int i = 0; i < 7; i++) {
            copyChecked.put(i, false);
        }
    }

    /**
     * Replaces the segments of every checked day with those of the selected day, changing the
     * OutputProfile that getDeviceSchedule returns; with no day selected it only redraws.
     */
    public void saveSchedule() {
        if (selectedDay < 0) {
            invalidate();
            return;
        }
        int elemCount = copyChecked.size();

        for (int i = 0; i < elemCount; i++) {
            if (copyChecked.get(i)) {
                // Deep copy of the selected day's segments
                deviceSchedule.getDay(i).segments = (ArrayList) DeviceProvider.deserialize(DeviceProvider.serialize((Object) deviceSchedule.getDay(selectedDay).segments));
            }
        }
        invalidate();
    }

    /**
     * Formats minutes as zero-padded HH:MM, e.g. 65 gives "01:05" and 1440 gives "24:00".
     */
    private String formatTime(int totalMinutes) {
        String stringMsg = "";
        int hours = totalMinutes / 60;
        int minutes = totalMinutes - (hours * 60);

        stringMsg += String.format("%02d", hours) + ":" + String.format("%02d", minutes);

        return stringMsg;
    }

    private float getCorrectedWidth() {
        return getWidth() - leftPadding - rightPadding;
    }

    /**
     * Works on the selected day, so a day must be selected before this is called.
     */
    public void updateRange(TimeSegment times, int row) {
        daySchedule = deviceSchedule.getDay(selectedDay);
        daySchedule.applyRange(times, row);
        invalidate();
    }

    /**
     * Same as updateRange but for an explicit day index, independent of the selection.
     */
    public void updateRangeOnDay(TimeSegment times, int row, int day) {
        daySchedule = deviceSchedule.getDay(day);
        daySchedule.applyRange(times, row);
        invalidate();
    }

    /**
     * Sets the mode through the day's setModeAt with the profile's type, then leaves selection
     * mode and redraws.
     */
    public void selectRow(int mode, int day) {
        daySchedule = deviceSchedule.getDay(day);
        selectedRow = daySchedule.setModeAt(mode, deviceSchedule.type);
        clearSelection();
        invalidate();
    }

    /**
     * This is the conversion function
     * @param dps - density-independent pixels from dimension values
     * @return equivalent of the given dps in the device resolution ( should be px in the end )
     */
    private float dpToPx(float dps) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, getResources().getDisplayMetrics());
    }

    /**
     * Scaled pixels also follow the user's font size setting, which is why text sizes use this
     * instead of dpToPx.
     */
    private float spToPx(float sps) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sps, getResources().getDisplayMetrics());
    }

    /**
     * Caches the profile's type because drawDays chooses segment colours and labels from it.
     */
    public void setDeviceSchedule(OutputProfile schedule) {
        deviceSchedule = schedule;
        deviceType = deviceSchedule.type;
        invalidate();
    }

    /**
     * Loads the profile from DeviceScheduleTable by its server id and redraws.
     */
    public void setDeviceScheduleById(String id) {
        deviceSchedule = DeviceScheduleTable.getByServerId(id);
        deviceType = deviceSchedule.type;
        invalidate();
    }

    public OutputProfile getDeviceSchedule() {
        return deviceSchedule;
    }

    /**
     * Returns all days to their normal columns and full opacity on the next draw.
     */
    public void clearSelection() {
        selectedDay = -1;
        selectedRow = -1;
        invalidate();
    }

    /**
     * Moves one edge of the selected segment with the finger, relative to the bar's rectangle from
     * the last draw.
     */
    private void dragHandle(MotionEvent e) {
        TimeSegment segment = (TimeSegment) deviceSchedule.getDay(selectedDay).segments.get(selectedRow);
        RectF rect = (RectF) ((ArrayList) dayRectMap.get(selectedDay)).get(selectedRow);

        float newStartTime = segment.start;
        float newEndTime = segment.end;

        daySchedule = deviceSchedule.getDay(selectedDay);

        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                int yDisplacement = 0;
                if (draggingTop) {
                    /**
                     * Here, the initial displacement can be positive or negative
                     */
                    yDisplacement = (int) (rect.top - e.getY());
                } else {
                    yDisplacement = (int) (e.getY() - rect.bottom);
                }

                if (draggingTop) {
                    // Displacement is divided by 3 to damp the motion: 30 px at 1 px per minute
                    // moves the edge 10 minutes.
                    newStartTime = segment.start - (yDisplacement / pixelsPerMinute / 3f);
                } else {
                    newEndTime = segment.end + (yDisplacement / pixelsPerMinute / 3f);
                }

                // If the segment would be drawn shorter than 30 pixels
                if ((newEndTime - newStartTime) * pixelsPerMinute < 30) {
                    return;
                }

                // Fractional minutes are truncated by the int cast.
                segment.start = (int) newStartTime;
                segment.end = (int) newEndTime;

                // Only the dragged edge changes, so at most one of the bounds 0 and 1440 can be
                // crossed per call.
                if (segment.start < 0) {
                    segment.start = 0;
                } else if (segment.end > 1440) {
                    segment.end = 1440;
                }

                // Passes the moved edge and row to the day so neighbouring segments can be
                // adjusted there.
                daySchedule.propagateShift(draggingTop, selectedRow);
            }

        }
        invalidate();
    }

    /**
     * The new state shows on the next redraw, which onSingleTapUp requests when the tap lands on a
     * copy button.
     */
    private void toggleCopyDay(int toggleDay) {
        boolean checkedDay = copyChecked.get(toggleDay);
        copyChecked.put(toggleDay, !checkedDay);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the detector reports the event handled, e.g. a tap accepted by onSingleTapUp, this
        // method returns at once and skips the commit below.
        if (gestureDetector.onTouchEvent(event)){
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With no day selected, daySchedule is whichever day was assigned last, often the
                // last day drawn.
                if (selectedDay >= 0) {
                    daySchedule = deviceSchedule.getDay(selectedDay);
                }
                daySchedule.commitTimes();

                // compactSegments returns the row index to keep selected after the day's segments
                // are tidied.
                selectedRow = daySchedule.compactSegments(selectedRow);

                Log.e(null, selectedRow + "");

                invalidate();
                return true;

            default: {
                boolean isDragging = false;
                // Only a handle found by onDown can start a drag; a false return lets the rest of
                // the gesture go elsewhere.
                if (pressedHandle >= 0) {
                    Watches watch = (Watches) watchHandles.get(pressedHandle);

                    // Only a handle with a non-empty area can be dragged
                    if (watch.top < watch.bottom) {

                        if ((event.getY() >= watch.top || event.getY() <= watch.top)
                                && (event.getY() < watch.bottom || event.getY() > watch.bottom)) {


                            // The handle's isTopHandle picks which edge dragHandle moves.
                            this.draggingTop = watch.isTopHandle;
                            isDragging = true;
                        }
                    }
                }

                if (isDragging) {
                    dragHandle(event);
                }

                return isDragging;
            }

        }
    }

    /**
     * Hit-tests the touch in order: handles, then segment bars, then copy toggles, and records
     * which one was hit.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        pressedHandle = -1;
        int i = 0;

        // Remembers only the first handle that contains the touch.
        for (Watches handle : (ArrayList<Watches>)watchHandles) {
            if (e.getY() > handle.top && e.getY() < handle.bottom
                    && e.getX() > handle.left && e.getX() < handle.right) {
                pressedHandle = i;
                break;
            }
            i++;
        }

        // Only drawn days have rectangles; with selectedDay 4 the map holds days 4, 5 and 6, so
        // the loop starts at 7 - 3 = 4.
        for (int day = 7 - dayRectMap.size(); day < 7; day++) {
            for (RectF rect : (ArrayList<RectF>)dayRectMap.get(day)) {
                if (rect.contains(e.getX(), e.getY())) {
                    if (rect.left == rect.right) {
                        // A zero-width rect is not visible, keep looking
                        continue;
                    } else {
                        daySchedule = deviceSchedule.getDay(day);
                        // A bar hit returns before copy toggles are checked; a false return, as
                        // for a handle press, lets onTouchEvent start the drag itself.
                        return true;
                    }
                }
            }
        }

        int j = 0;
        for (RectF copyButton : (ArrayList<RectF>)copyButtonRects) {
            if (copyButton.contains(e.getX(), e.getY())) {
                toggleCopyDay(j);
                return true;
            }
            j++;
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {}

    /**
     * Selects the tapped segment and its day, or leaves the selection mode
     * when a day and row are already selected.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Decides by the day in daySchedule, which onDown has just set when a bar was pressed.
        if (daySchedule.segments.size() == 1) {
            // If just one bar is being displayed
            // which means - if there's just 24h selected
            // we don't want to allow switching to the selection mode
            return false;
        } else {
            // Outside selection mode the tapped bar's position in its day list becomes
            // selectedRow, matching segment order.
            if ((selectedDay == -1) || (selectedRow == -1)) {
                for (int day = 7 - dayRectMap.size(); day < 7; day++) {
                    int row = 0;
                    for (RectF rect : (ArrayList<RectF>)dayRectMap.get(day)) {
                        if (rect.contains(e.getX(), e.getY())) {

                            selectedRow = row;
                            if (selectedDay != day) {
                                // Reset the copy targets when another day gets selected
                                initCopyFlags();
                                ((DeviceScheduleTimeActivity)this.context).setSavingState(true);
                            }
                            selectedDay = day;

                            daySchedule = deviceSchedule.getDay(selectedDay);
                            invalidate();

                            return true;
                        }
                        row++;
                    }
                }
                // A tap that misses every bar leaves the selection unchanged.
                return false;
            } else {
                // In selection mode a tap on a copy toggle only redraws, since onDown already
                // flipped the flag.
                for (RectF copyButton : (ArrayList<RectF>)copyButtonRects) {
                    if (copyButton.contains(e.getX(), e.getY())) {
                        invalidate();
                        return true;
                    }
                }
                clearSelection();

                return true;
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * Opens the edit dialog for the long-pressed segment
     */
    @Override
    public void onLongPress(MotionEvent e) {
        // Local copies shadow the fields so a long press opens the editor without changing the
        // current selection.
        int selectedDay = -1;
        int selectedRow = -1;

        for (int day = 7 - dayRectMap.size(); day < 7; day++) {
            int row = 0;
            for (RectF rect : (ArrayList<RectF>)dayRectMap.get(day)) {
                // If several rectangles contain the point, the last matching one wins.
                if (rect.contains(e.getX(), e.getY())) {
                    selectedDay = day;
                    selectedRow = row;
                }
                row++;
            }
        }

        if (selectedRow != -1) {
            TimeSegment segment = (TimeSegment) deviceSchedule.getDay(selectedDay).segments.get(selectedRow);

            // The final argument tells the dialog whether this is the day's only segment.
            TempScheduleEditDialog modalDialog =
                    TempScheduleEditDialog.newInstance(deviceSchedule, segment, selectedDay, selectedRow, deviceSchedule.getDay(selectedDay).segments.size() == 1);

            // The Context must be both an ActionExecutor and a FragmentActivity for these casts to
            // work.
            modalDialog.setActionHandler((ActionExecutor)getContext());

            modalDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "scheduleEditDialog");
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * This is the handle for the individual watches which you can pull to create/move the schedule intervals
     */
    private class Watches extends RectF {
        /**
         * True for the handle on a segment's top edge, which moves its start when dragged.
         */
        public boolean isTopHandle;

        /**
         * Chooses which of the two stored times the handle's label shows.
         */
        public boolean start;

        /**
         * Segment times copied when drawWatches builds the handle, used only for its label.
         */
        public int startMinute;

        public int endMinute;

        public Watches(float left, float top, float right, float bottom, boolean topLeft, boolean start, int startMinute, int endMinute) {
            super(left, top, right, bottom);
            this.isTopHandle = topLeft;
            this.start = start;
            this.startMinute = startMinute;
            this.endMinute = endMinute;
        }
    }

    /**
     * Turns a white level into one of sixteen fixed colours: the input is clamped to 10..245 and
     * reversed, then bucketed by 15.
     */
    public int colorForLevel(int value) {
        int[] levels = {
                -748230,
                -410569,
                -140235,
                -3775,
                -2429,
                -1611,
                -546,
                -7,
                -1,
                -328194,
                -721923,
                -1444099,
                -2625285,
                -4003591,
                -5644555,
                -7875854
        };

        int level = 0;

        // Clamp the value into 10..245
        if (value > 245) {
            value = 245;
        }
        if (value < 10) {
            value = 10;
        }

        // Reverses the scale: 10 becomes 235 and 245 becomes 0.
        value = 255 - value - 10;

        // Values under 16 give entry 0; entry i (1..14) needs 15 * i < value < 15 * (i + 1), e.g.
        // input 100 gives 145 and entry 9; values that fit no earlier bucket reach entry 15.
        for (int i = 0; i < levels.length; i++) {
            if (i == 0) {
                if (value < 16) {
                    level = i;
                    break;
                }
                continue;
            }

            if (i < 15) {
                if ((value > 15 * i )&&(value < 15 * (i + 1))) {
                    level = i;
                    break;
                }
                continue;
            }

            if (i > 14) {
                level = i;
                break;
            }
        }

        return levels[level];
    }
}
