/*
 * Draws a circular thermostat dial: 16 indicator dots on an outer ring, a thumb on an inner arc,
 * requested and set temperature readouts in the middle, and the current temperature in the gap at
 * the bottom. Touches on a dot or near the arc become a temperature between the configured minimum
 * and maximum. moveThumbTo is the single place that turns a temperature into a thumb position and
 * a count of coloured dots, then redraws. While the user drags, outside setters are ignored, and
 * on release the listener receives currentTemp. Angles are canvas degrees with y pointing down, so
 * 90° is straight down.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.common.ConfigLoader;
import cz.dratemex.ihcmarf.common.UiResources;
import cz.mitalor.log.Logger;

public class HeatPickerView extends View {
    /**
     * Static, so every instance shares them and each constructor overwrites them from its dial
     * bitmap; drawing, measuring and touch math all treat them as the dial center.
     */
    private static int centerX;
    private static int centerY;
    /**
     * ringRadius places the 16 dots and arcRadius the thumb's path; touchRadius is how close a
     * touch must be to a dot center to count as hitting it.
     */
    private static final float ringRadius = UiResources.dpToPx(119, Application.getInstance());
    private static int touchRadius = UiResources.dpToPx(15, Application.getInstance());

    private final int[] dotColors;
    private static final float arcRadius = UiResources.dpToPx(81.6f, Application.getInstance());
    /**
     * Thumb center relative to the dial center. -1 means not yet positioned, and onDraw skips the
     * thumb while either coordinate is -1.
     */
    private static float thumbX = -1;
    private static float thumbY = -1;

    private Paint arcPaint;
    private Paint dotFillPaint;
    private Paint dotOutlinePaint;
    private Paint dotColorPaint;
    /**
     * Dots 0..selectedIndex are coloured. moveThumbTo can set it to 16, colouring all dots, or
     * below 0 for temperatures under the minimum, colouring none.
     */
    private int selectedIndex = -1; // Index of the last highlighted dot

    // Array for calculated dot positions for touch events
    // This prevents later calculations for each dot when receiving touch events.
    private PointF[] dotPositions;
    private boolean hasMinMax;
    private Bitmap dialBitmap;
    private Bitmap thumbBitmap;
    private Bitmap hotBitmap;
    private Bitmap coldBitmap;
    private Rect textBounds;
    private Paint bottomPaint;
    private String setLabel;
    private String actualLabel;
    private Paint labelPaint;
    private Paint valuePaint;
    private Paint minPaint;
    private Paint maxPaint;
    private RectF arcRect;
    /**
     * currentTemp is the thumb's temperature, drawn at the bottom and sent to the listener on
     * release; setTemp and requestedTemp are only displayed.
     */
    private double currentTemp;
    private double setTemp;
    private double requestedTemp;

    private double minTemp;
    private double maxTemp;
    /**
     * True from the first arc move until release; while true, the public setters drop incoming
     * values so they cannot move the thumb under the finger.
     */
    private boolean dragging;
    /**
     * Used only by setTempBySmall; angleToTemp floors with its own literal 0.5.
     */
    private double tempStep = 0.5;
    private OnDoubleValueListener heatChangedListener;

    public HeatPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        dotPositions = new PointF[16];

        // Attributes
        hasMinMax = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "hasMinMax", true);
        // The range is the gateway's temperature limits.
        minTemp = ConfigLoader.getTemperatureMin();
        maxTemp = ConfigLoader.getTemperatureMax();

        // Colors of the indicator dots, from cold to hot
        dotColors = new int[] {
                -16748562,
                -16748819,
                -16745989,
                -15171855,
                -13595149,
                -11754755,
                -10178564,
                -8669450,
                -1276806,
                -1413535,
                -1483959,
                -1161934,
                -1363688,
                -1227726,
                -1364712,
                -1435904,
        };

        // Load resources
        dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.termostat_kolo);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.posuvnik_termostat);
        hotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hot);
        coldBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cold);

        // Calculate coordinate positions
        centerX = dialBitmap.getWidth() / 2;
        // Both coordinates come from the dial bitmap, so the dial drawn at 0,0 is what the touch
        // math is centered on.
        centerY = dialBitmap.getHeight() / 2;

        // Temperature value text paint
        textBounds = new Rect();
        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(-10656405);
        valuePaint.setTextSize(spToPx(26.6f));
        valuePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        actualLabel = getContext().getString(R.string.heat_dialog_actual_temperature);
        setLabel = getContext().getString(R.string.heat_dialog_set_temperature);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(-10656405);
        labelPaint.setTextSize(spToPx(12));
        labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // Outline of the indicator dots
        dotOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotOutlinePaint.setStyle(Paint.Style.STROKE);
        dotOutlinePaint.setColor(Color.parseColor("#d8d9da"));
        dotOutlinePaint.setStrokeWidth(dpToPx(2));

        // Background fill of the indicator dots
        dotFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotFillPaint.setStyle(Paint.Style.FILL);
        dotFillPaint.setColor(Color.parseColor("#242429"));

        dotColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotColorPaint.setStyle(Paint.Style.FILL);
        dotColorPaint.setColor(-5722446);

        // Bottom temperature paint
        bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomPaint.setColor(-2302756);
        bottomPaint.setTextSize(spToPx(20));
        bottomPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // Arc along which the thumb moves
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(Color.BLACK);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(UiResources.dpToPx(2, context));

        // Min and max temp labels paint
        minPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        minPaint.setTextSize(spToPx(20));
        minPaint.setColor(-16739329);
        minPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        maxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maxPaint.setTextSize(spToPx(20));
        maxPaint.setColor(-446720);
        maxPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // Rect for arc
        arcRect = new RectF(-arcRadius, -arcRadius, arcRadius, arcRadius);

        // Calculate positions of indicator dots in circle
        int angle = 120; // Start at 120 degrees
        // The 16 dots are 20° apart from 120° to 420°, which is 60°. On the y-down canvas the ring
        // runs clockwise from lower left over the top to lower right, leaving a 60° gap at the
        // bottom.
        for (int i = 0; i < 16; i++) {
            float dotX = (float) (Math.cos(angle * Math.PI / 180) * ringRadius);
            float dotY = (float) (Math.sin(angle * Math.PI / 180) * ringRadius);
            dotPositions[i] = new PointF(dotX, dotY);

            angle += 20; // Each dot is 20 deg from previous dot in circle
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw background
        canvas.drawBitmap(dialBitmap, 0, 0, null);

        // Draw min and max labels
        if (hasMinMax) {
            // The maximum label goes with the hot icon at the bottom right, and the minimum label
            // with the cold icon at the bottom left.
            canvas.drawBitmap(hotBitmap, getWidth() - hotBitmap.getWidth() - dpToPx(12), getHeight() - hotBitmap.getWidth() - dpToPx(16.6f), null);
            maxPaint.getTextBounds(formatTemp(maxTemp) + "℃", 0, (formatTemp(maxTemp) + "℃").length(), textBounds);
            canvas.drawText(formatTemp(maxTemp) + "℃", getWidth() - textBounds.width() - dpToPx(10), getHeight() - textBounds.height() + dpToPx(13.3f), maxPaint);

            canvas.drawBitmap(coldBitmap, dpToPx(10), getHeight() - coldBitmap.getWidth() - dpToPx(16.6f), null);
            minPaint.getTextBounds(formatTemp(minTemp) + "℃", 0, (formatTemp(minTemp) + "℃").length(), textBounds);
            canvas.drawText(formatTemp(minTemp) + "℃", dpToPx(10), getHeight() - textBounds.height() + dpToPx(13.3f), minPaint);
        }

        // Move to center for easier positioning of dots
        canvas.translate(centerX, centerY);

        // Start above the center
        float currentYPos = -dpToPx(45);

        // Requested temp
        labelPaint.getTextBounds(setLabel, 0, setLabel.length(), textBounds);
        // After the translate, an x of minus half the text width centers the text on the dial;
        // textBounds is shared scratch space, refilled before each use.
        canvas.drawText(setLabel, -textBounds.width() / 2, currentYPos, labelPaint);
        // The set-temperature label is followed by requestedTemp, then the actual-temperature
        // label by setTemp, each line advancing currentYPos.
        currentYPos += labelPaint.getTextSize() + (float) valuePaint.getTextSize() / 2;
        valuePaint.getTextBounds(formatTemp(requestedTemp) + " ℃", 0, (formatTemp(requestedTemp) + " ℃").length(), textBounds);
        canvas.drawText(formatTemp(requestedTemp) + " ℃", -textBounds.width() / 2, currentYPos, valuePaint);

        // Actual temp
        currentYPos += valuePaint.getTextSize() + dpToPx(5);
        labelPaint.getTextBounds(actualLabel, 0, actualLabel.length(), textBounds);
        canvas.drawText(actualLabel, -textBounds.width() / 2, currentYPos, labelPaint);
        currentYPos += labelPaint.getTextSize() + (float) valuePaint.getTextSize() / 2;
        valuePaint.getTextBounds(formatTemp(setTemp) + " ℃", 0, (formatTemp(setTemp) + " ℃").length(), textBounds);
        canvas.drawText(formatTemp(setTemp) + " ℃", -textBounds.width() / 2, currentYPos, valuePaint);

        // Draw bottom temperature
        bottomPaint.getTextBounds(formatTemp(currentTemp) + " ℃", 0, (formatTemp(currentTemp) + " ℃").length(), textBounds);
        // The baseline sits ringRadius below the center, inside the bottom gap between the first
        // and last dots.
        canvas.drawText(formatTemp(currentTemp) + " ℃", -textBounds.width() / 2, ringRadius + textBounds.height() / 2 - dpToPx(2), bottomPaint);

        // Draw indicator dots
        int angle = 120;
        // Uses the same angles as the constructor's dotPositions, so drawn dots match the touch
        // targets.
        for (int i = 0; i < 16; i++) {
            float x = (float) Math.cos(Math.toRadians(angle)) * ringRadius;
            float y = (float) Math.sin(Math.toRadians(angle)) * ringRadius;

            canvas.drawCircle(x, y, dpToPx(7.3f), dotFillPaint);
            canvas.drawCircle(x, y, dpToPx(7.3f), dotOutlinePaint);

            // Dots up to selectedIndex take their colour from dotColors, cold to hot; the rest get
            // the default colour set in the constructor.
            if (i <= selectedIndex)
                dotColorPaint.setColor(dotColors[i]);
            else
                dotColorPaint.setColor(-5722446);

            canvas.drawCircle(x, y, dpToPx(4.6f), dotColorPaint);

            angle += 20;
        }

        // Starts at 110° and sweeps 320° to 430°, which is 70°: exactly the range moveThumbTo maps
        // minimum to maximum onto, leaving a 40° gap at the bottom.
        canvas.drawArc(arcRect, 110, 320, false, arcPaint);

        // Draw thumb
        if (thumbX != -1 && thumbY != -1)
            canvas.drawBitmap(thumbBitmap, thumbX - thumbBitmap.getWidth() / 2, thumbY - thumbBitmap.getHeight() / 2, null);
    }

    /**
     * Double.MIN_VALUE, the smallest positive double, marks "no value" and prints as "-"; other
     * values get one decimal in the default locale.
     */
    private String formatTemp(double val) {
        if (val == Double.MIN_VALUE)
            return "-";
        else
            return String.format("%.1f", val);
    }

    /**
     * Ignores the measure specs: the size is the dial bitmap plus 30 dp below it for the min and
     * max legend.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Make sure that legend is displayed properly
        setMeasuredDimension(centerX * 2, (int) (centerY * 2 + dpToPx(30)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean onValue = false;
        boolean result = false;
        float x = event.getX() - centerX;
        float y = event.getY() - centerY;

        double distance = Math.sqrt(x * x + y * y);
        int dotHit = findDotIndex(event); // Index of touched indicator dot
        onValue = dotHit >= 0; // Touch ON dot
        // A touch also counts when it lies within 20 dp of the thumb arc's radius, even if it
        // misses every dot.
        if(distance >= arcRadius - dpToPx(20) && distance <= arcRadius + dpToPx(20)) {
            onValue = true;
        }

        // A release off the ring or inside the bottom gap still ends the drag.
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                && dragging && (!onValue || Math.abs(Math.toDegrees(Math.atan2(x, y))) <= 16)) {
            // A drag ends, and the listener is told, even when the finger lifts off the dial or
            // inside the bottom sector; the block below would decline that release.
            dragging = false;
            heatChangedListener.onDoubleValueChanged(currentTemp);
            return true;
        }

        if (onValue) {
            // atan2(x, y) measures from straight down, positive toward the right: a touch straight
            // left gives -90, straight right 90, straight up ±180. Within 16° of down is the
            // bottom gap, and the touch is declined.
            final double slope = Math.toDegrees(Math.atan2(x, y));
            if(Math.abs(slope) <= 16) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // A touch on a dot jumps straight to that dot's temperature without starting a
                    // drag.
                    if (dotHit >= 0) { // User is moving ON dot
                        setTempBySmall(dotHit); // Jump to the temperature of the touched dot
                        result = true;
                        break;
                    }

                    // The right side maps to 360 - slope (90 gives 270), while the left keeps its
                    // negative slope; angleToTemp takes the absolute value, so temperature rises
                    // clockwise from bottom left to bottom right.
                    double angle;
                    if (slope > 0)
                        angle = 360 - slope;
                    else
                        angle = slope;

                    selectedIndex = (int) Math.min(Math.abs(Math.round(angle)) / 20f, 16); // Number of dots to show in view
                    dragging = true;
                    moveThumbTo(angleToTemp(angle)); // Move thumb
                    break;
                // Releasing on the dial ends any drag and reports currentTemp, even after a plain
                // dot tap.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    heatChangedListener.onDoubleValueChanged(currentTemp);
                    // User released finger, invoke listener
                    break;
            }
            result = true;
        }

        return result;
    }

    /**
     * Gives dot 0 the minimum and dot 15 the maximum, floored to a tempStep grid measured from
     * minTemp. With a minimum of 5 and a maximum of 35, dot 7 gives 30 * 7 / 15 = 14, so 19.
     */
    private void setTempBySmall(int index) {
        double endVal = (maxTemp - minTemp) * index / 15;
        double step = tempStep;
        double small = endVal - (endVal % step) + minTemp;
        moveThumbTo(small);
    }

    /**
     * Ignored while dragging; otherwise stored and redrawn.
     */
    public void setSetTemp(double setTemp) {
        if (!dragging) {
            this.setTemp = setTemp;
            invalidate();
        }
    }

    public void setRequestedTemp(double requestedTemp) {
        if (!dragging) {
            this.requestedTemp = requestedTemp;
            invalidate();
        }
    }

    /**
     * Moves the thumb, so this value becomes currentTemp, the bottom readout and the value later
     * reported on release.
     */
    public void setActualTemp(double actualTemp) {
        if (!dragging) {
            Logger.log(getClass(), actualTemp + " elan temp");
            moveThumbTo(actualTemp);
        }
    }

    /**
     * Temperature maps linearly onto 16 steps of 20° starting at 110°. With a minimum of 5 and a
     * maximum of 35, 20 gives percent 50 and selectedIndex 8. The angle is 8 * 20 + 110 = 270,
     * straight up, so the thumb lands at (0, -arcRadius).
     */
    private void moveThumbTo(double temperature) {
        currentTemp = temperature;

        double range = maxTemp - minTemp;
        double a = (currentTemp - minTemp) * 100;
        double percent = a / (float) range;
        selectedIndex = (int) (percent / 6.25);

        double angle = (percent / 6.25) * 20;
        angle += 110;

        thumbX = (float) Math.cos(Math.toRadians(angle)) * arcRadius;
        thumbY = (float) Math.sin(Math.toRadians(angle)) * arcRadius;
        invalidate();
    }

    /**
     * Turns a touch angle from onTouchEvent into a temperature. Left of center (-90): |-90 + 18| /
     * 343 ≈ 0.21, and with a minimum of 5 and a maximum of 35 that gives 11.3, floored to 11.0.
     * Right (270): 288 / 343 ≈ 0.84, giving 30.0.
     */
    private double angleToTemp(double angle) {
        double degrees = angle;

        // Angles within 18° of zero snap to -18, which becomes 0 and so the minimum.
        if(Math.abs(angle) < 18) {
            degrees = -18;
        }

        degrees = Math.round(degrees) + 18;
        degrees /= 343; // Échelle

        degrees = Math.abs(degrees);

        // On met la valeur à l'échelle
        double temp = degrees * (maxTemp - minTemp) + minTemp;
        Logger.log(getClass(), temp + " user temp");
        // Floors to a 0.5 step before clamping; Java's % keeps the sign, so a negative value such
        // as -3.3 moves toward zero, to -3.0.
        temp = temp - (temp % 0.5);

        if(temp > maxTemp) {
            temp = maxTemp;
        } else if(temp < minTemp) {
            temp = minTemp;
        }

        return temp;
    }

    /**
     * Returns the first dot, in index order, whose precomputed center lies within touchRadius of
     * the touch, or -1.
     */
    private int findDotIndex(MotionEvent event) {
        int index = 0;

        // Take reference to middle of view
        float x = event.getX() - centerX;
        float y = event.getY() - centerY;

        for (PointF point : dotPositions) {
            float dX = x - point.x;
            float dY = y - point.y;
            double distance = Math.sqrt(dX * dX + dY * dY);
            if (distance <= touchRadius)
                return index; // User touched this dot (index of it)
            index++;
        }

        return -1; // User did not touch any dot
    }

    private float dpToPx(float dp) {
        return UiResources.dpToPx(dp, getContext());
    }

    /**
     * Convert sp to px
     */
    private float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * The listener receives currentTemp each time a drag ends, and on each release on the dial
     * outside the bottom sector.
     */
    public void setOnHeatChangedListener(OnDoubleValueListener heatChangedListener) {
        this.heatChangedListener = heatChangedListener;
    }
}
