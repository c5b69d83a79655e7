/*
 * A TextView drawn rotated by a quarter turn. It is measured with its width and height swapped,
 * then its text layout is painted onto a rotated canvas. The constructor picks the direction once,
 * from the gravity given in XML. Bottom gravity is rewritten to top, because the text is laid out
 * before it is rotated.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView whose text runs vertically: read bottom to top when its gravity is bottom, otherwise
 * top to bottom. Width and height are swapped when it is measured.
 */
public class VerticalTextView extends TextView {

    /**
     * Fixed at construction, so changing the gravity later does not change the direction.
     */
    private final boolean topDown;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final int gravity = getGravity();
        // Only explicit bottom gravity reverses the direction. For example,
        // BOTTOM|CENTER_HORIZONTAL becomes TOP|CENTER_HORIZONTAL with topDown false.
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            topDown = false;
        } else {
            topDown = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are passed in swapped and the result swapped back. Text that measures 200 wide
        // and 40 high therefore takes a 40 by 200 box.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final TextPaint textPaint = getPaint();
        // Layout.draw uses this paint as it is, so the current colour and drawable state must be
        // copied onto it before drawing.
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();
        canvas.save();
        if (topDown) {
            // Moving to the right edge and then turning 90 degrees clockwise makes the text run
            // top to bottom inside the view.
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        } else {
            // Moving to the bottom edge and then turning 90 degrees the other way makes the text
            // run bottom to top.
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }
        // The layout is drawn directly, not through TextView's own drawing, so the text paddings
        // have to be applied here.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();
    }
}
