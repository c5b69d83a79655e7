/*
 * Draws a row of four heat-mode icons with white labels over a background strip and reports which
 * one the user taps. Each onDraw recomputes the layout and stores one hit rectangle per icon.
 * onTouchEvent passes only touches inside those rectangles to a GestureDetector, and its
 * single-tap callback turns the first matching rectangle into a 1-based mode number for the
 * listener. setMode only changes which icon is highlighted and redraws; it never calls the
 * listener, so highlighting a tapped mode takes a separate setMode call.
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
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.mitalor.log.Logger;

public class HeatModePickerView extends View implements GestureDetector.OnGestureListener {

    /**
     * Field initializers run after the View constructor, so getResources() is usable here. The
     * layout math uses noModeBitmap's size for every icon slot, whichever icon is drawn there.
     */
    private final Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.heat_mode_bcg);
    private final Bitmap backgroundOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.heat_mode_bcg_on);
    private final Bitmap noModeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_no_mode_dialog);
    private final Bitmap attenuationBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_utlum_dialog);
    private final Bitmap normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_normal_dialog);
    private final Bitmap minimumBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_minimum_dialog);
    private final Bitmap comfortBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_komfort_dialog);
    private TextPaint textPaint;
    private float backgroundX;
    private float backgroundY;
    private float minimumX;
    private float labelY;
    private float iconSpacing;
    private float verticalPadding;
    private float textMargin;
    private float textWidth;
    /**
     * One rectangle per icon slot, in slot order, so slot i maps to mode i + 1; only onDraw fills
     * it, so it always reflects the last drawn layout.
     */
    private RectF[] hitAreas;
    /**
     * The 1-based selected mode (1 minimum, 2 attenuation, 3 normal, 4 comfort); any other value,
     * including the default 0, highlights no icon.
     */
    private int mode;
    private GestureDetector gestureDetector;
    private OnIntValueListener modeListener;

    public HeatModePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconSpacing = Application.dpToPx(context, 2);
        verticalPadding = Application.dpToPx(context, 13);
        textMargin = Application.dpToPx(context, 13);
        hitAreas = new RectF[4];
        gestureDetector = new GestureDetector(context, this);

        // Initialize text paint
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        textPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The integer divisions keep the background centered on the icon row. With icons 60 px
        // high and a background 40 px high, backgroundY = 30 - 20 = 10 and labelY = 10 + 20 - 30 =
        // 0, so icons always start at the top edge.
        backgroundX = (getWidth() - backgroundBitmap.getWidth()) / 2;
        backgroundY = noModeBitmap.getHeight() / 2 - backgroundBitmap.getHeight() / 2;
        minimumX = backgroundX - iconSpacing;
        labelY = backgroundY + backgroundBitmap.getHeight() / 2 - noModeBitmap.getHeight() / 2;

        // Draw background
        canvas.drawBitmap(backgroundBitmap, backgroundX, backgroundY, null);
        // The "on" layer is drawn at the same position, directly over the plain background.
        canvas.drawBitmap(backgroundOnBitmap, backgroundX, backgroundY, null);

        float x = 0;
        float y = 0;
        String text = "";

        // Slot positions, for a 300 px background at backgroundX 0, 60 px icons and iconSpacing 2
        // px: x = -2, 72, 168, 242. The outer icons stick out by iconSpacing past the background
        // edges, and the middle two are centered on its thirds.
        for (int index = 0; index < 4; index++) {
            switch (index) {
                case 0:
                    x = minimumX;
                    y = labelY;
                    text = getResources().getString(R.string.heat_mode_minimum);
                    break;
                case 1:
                    x = backgroundX + backgroundBitmap.getWidth() / 3 - noModeBitmap.getWidth() / 2 + iconSpacing;
                    y = labelY;
                    text = getResources().getString(R.string.heat_mode_attenuation);
                    break;
                case 2:
                    x = minimumX + 2 * backgroundBitmap.getWidth() / 3 - noModeBitmap.getWidth() / 2;
                    y = labelY;
                    text = getResources().getString(R.string.heat_mode_normal);
                    break;
                case 3:
                    x = backgroundX + backgroundBitmap.getWidth() + iconSpacing - noModeBitmap.getWidth();
                    y = labelY;
                    text = getResources().getString(R.string.heat_mode_comfort);
                    break;
            }

            // Draw icons
            canvas.drawBitmap(iconForIndex(index), x, y, null);

            // Draw text
            textWidth = textPaint.measureText(text);
            // Centers the label under its icon, with the baseline one text size plus textMargin
            // below the icon's bottom.
            canvas.drawText(text,
                    x + noModeBitmap.getWidth() / 2 - textWidth / 2,
                    y + noModeBitmap.getHeight() + textPaint.getTextSize() + textMargin,
                    textPaint);

            // Update hit areas
            hitAreas[index] = new RectF(x - textWidth / 2 - noModeBitmap.getWidth() / 2,
                    y - verticalPadding,
                    x + noModeBitmap.getWidth() / 2 + textWidth / 2 + verticalPadding,
                    y + noModeBitmap.getHeight() + verticalPadding + textPaint.getTextSize());
        }
    }

    public void setOnHeatModeChangeListener(OnIntValueListener heatModeChangedListener) {
        this.modeListener = heatModeChangedListener;
    }

    /**
     * Only the slot matching mode gets its own highlighted icon; every other slot, and every slot
     * when mode is outside 1..4, gets noModeBitmap.
     */
    private Bitmap iconForIndex(int i) {
        if (mode == i + 1) {
            switch (mode) {
                case 1:
                    return minimumBitmap;
                case 2:
                    return attenuationBitmap;
                case 3:
                    return normalBitmap;
                case 4:
                    return comfortBitmap;
            }
        } else {
            return noModeBitmap;
        }

        return noModeBitmap;
    }

    /**
     * Redraws with the new highlight without notifying modeListener.
     */
    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    /**
     * Touches below the bottom edge are consumed with no action, and touches inside a hit area go
     * to gestureDetector. Returning false for an ACTION_DOWN anywhere else means the rest of that
     * gesture never reaches this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Intercept touch events below the view's bottom
        if (event.getY() > getHeight())
            return true;

        // Handle touch only in certain part of the view
        for (RectF area : hitAreas) {
            if (area.contains(event.getX(), event.getY())) {
                return gestureDetector.onTouchEvent(event);
            }
        }

        return false;
    }

    /**
     * Must return true: otherwise GestureDetector reports the down as unhandled, onTouchEvent
     * returns false and the tap-up never arrives.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        Logger.log(getClass(), e.getX() + " " + e.getY());
        Logger.log(getClass(), "Touch down");

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // Ignore
    }

    /**
     * Checks hitAreas in slot order and reports the first rectangle containing the tap as 1 to 4;
     * a tap inside only the third rectangle sends 3. It returns true even when no listener is set.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Logger.log(getClass(), "Touch tap up");

        int i = 1;
        for (RectF area : hitAreas) {
            if (area.contains(e.getX(), e.getY())) {

                if (this.modeListener != null) {
                    this.modeListener.onIntValueChanged(i);
                }

                return true;
            }
            i++;
        }

        return false;
    }

    /**
     * Scrolls and flings are declined, so only taps select a mode.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Ignore
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
