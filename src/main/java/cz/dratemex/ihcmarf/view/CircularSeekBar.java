/*
 * A circular slider. A change of size, thumb or paint recomputes the circle's rectangle, and
 * onDraw paints the track, the progress arc and the thumb from mProgress. Touches turn the
 * finger's angle into a progress value. Changes made by touch or by setProgress go through
 * updateProgress, which clamps the value, tells the listener and redraws; setmProgress and setmMax
 * change the value without a callback. On each drag the listener gets start, then progress
 * updates, then stop.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek arc: a circular slider drawn on a Canvas with a thumb drawable on the arc.
 * Angles are canvas degrees (0 = 3 o'clock, clockwise). The arc starts at startAngle + arcRotation
 * and runs sweepAngle degrees, so (50, 260, 90) leaves a 100 degree gap at the bottom.
 * setProgress reports the new value to the listener; setmProgress only moves the bar (listeners
 * call it from onProgressChanged).
 */
public class CircularSeekBar extends View {

    private int mMax = 100;
    private int mProgress = 0;
    private int mStartAngle = 0;
    private int mSweepAngle = 360;
    private int mRotation = 0;
    private boolean mRoundedEdges = false;
    private boolean mTouchInside = true;
    private boolean mSmallThumb = false;
    /**
     * Checked together with isEnabled. When it is false, touch events return false and are not
     * consumed.
     */
    boolean touchEnabled = true;

    private Paint mArcPaint;
    private Paint mProgressPaint;
    private Drawable mThumb;

    private final RectF mArcRect = new RectF();
    private float mRadius;

    private OnCircularSeekBarChangeListener mListener;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width and thumb size are in dp, scaled by density: at density 2 the track is 4 px
        // wide and the thumb 48 px.
        float density = context.getResources().getDisplayMetrics().density;
        mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mArcPaint.setColor(Color.GRAY);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(2 * density);
        mProgressPaint = new Paint(mArcPaint);
        mProgressPaint.setColor(Color.WHITE);
        GradientDrawable thumb = new GradientDrawable();
        thumb.setShape(GradientDrawable.OVAL);
        thumb.setColor(Color.WHITE);
        int size = (int) (24 * density);
        thumb.setSize(size, size);
        mThumb = thumb;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutArc();
    }

    private void layoutArc() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The margin keeps the thumb and the strokes inside the view. A 48 px thumb with 4 px
        // strokes gives a margin of 24, so a 300 by 200 content area gives a radius of 100 - 24 =
        // 76.
        float margin = Math.max(thumbSize() / 2f, Math.max(mArcPaint.getStrokeWidth(), mProgressPaint.getStrokeWidth()));
        // Clamped at 0, so a view smaller than twice the margin gets a zero-size circle instead of
        // an inverted rectangle.
        mRadius = Math.max(0, Math.min(w, h) / 2f - margin);
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        mArcRect.set(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius);
    }

    private int thumbSize() {
        int size = mThumb == null ? 0 : Math.max(mThumb.getIntrinsicWidth(), mThumb.getIntrinsicHeight());
        // The halved size is used for drawing, for the margin and for the touch cut-off alike.
        return mSmallThumb ? size / 2 : size;
    }

    private float arcStart() {
        return mStartAngle + mRotation;
    }

    private float progressSweep() {
        // The progress share of the sweep: progress 25 of 100 on a 260 degree sweep gives 65
        // degrees. A max of 0 or less gives none.
        return mMax <= 0 ? 0 : (float) mProgress / mMax * mSweepAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(mArcRect, arcStart(), mSweepAngle, false, mArcPaint);
        canvas.drawArc(mArcRect, arcStart(), progressSweep(), false, mProgressPaint);
        if (mThumb != null) {
            // The thumb sits at the end of the progress arc. With start 50, rotation 90 and 65
            // degrees of progress, it is at 205 degrees, placed with cos and sin around the
            // centre.
            double angle = Math.toRadians(arcStart() + progressSweep());
            int x = (int) (mArcRect.centerX() + mRadius * Math.cos(angle));
            int y = (int) (mArcRect.centerY() + mRadius * Math.sin(angle));
            int half = thumbSize() / 2;
            mThumb.setBounds(x - half, y - half, x + half, y + half);
            mThumb.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float dx = event.getX() - mArcRect.centerX();
                float dy = event.getY() - mArcRect.centerY();
                // Without touchInside only touches near the ring start a drag.
                if (!mTouchInside && Math.sqrt(dx * dx + dy * dy) < mRadius - thumbSize()) {
                    // With radius 76 and a 48 px thumb, a touch closer than 28 px to the centre
                    // ends here, so no drag starts and the listener hears nothing.
                    return false;
                }
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture during the drag; the
                    // hold is released on up or cancel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                notifyStart();
                updateOnTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                updateOnTouch(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both end the drag, so a cancelled gesture still reports stop.
                notifyStop();
                setPressed(false);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return true;
    }

    private void updateOnTouch(MotionEvent event) {
        setPressed(true);
        // Canvas y points down, so atan2 gives clockwise angles from -180 to 180, the same
        // convention drawArc uses.
        double angle = Math.toDegrees(Math.atan2(event.getY() - mArcRect.centerY(), event.getX() - mArcRect.centerX()));
        // The double modulo brings any angle into 0..360, measured clockwise from the arc start. A
        // touch at -10 degrees with arc start 140 gives ((-150 % 360) + 360) % 360 = 210.
        double fromStart = ((angle - arcStart()) % 360 + 360) % 360;
        if (fromStart > mSweepAngle) {
            // In the gap: snap to the nearer end of the arc.
            fromStart = fromStart - mSweepAngle < (360 - mSweepAngle) / 2.0 ? mSweepAngle : 0;
        }
        // Rounded to the nearest step: 130 degrees of a 260 degree sweep with max 100 gives 50.
        int progress = mSweepAngle <= 0 ? 0 : (int) Math.round(fromStart / mSweepAngle * mMax);
        updateProgress(progress, true);
    }

    private void updateProgress(int progress, boolean fromUser) {
        // Clamped to 0..max before the listener sees it, so an out-of-range setProgress reports
        // the clamped value.
        mProgress = Math.max(0, Math.min(mMax, progress));
        notifyProgress(mProgress, fromUser);
        invalidate();
    }

    void notifyProgress(int progress, boolean fromUser) {
        if (mListener != null) {
            mListener.onProgressChanged(this, progress, fromUser);
        }
    }

    void notifyStart() {
        if (mListener != null) {
            mListener.onStartTrackingTouch(this);
        }
    }

    void notifyStop() {
        if (mListener != null) {
            mListener.onStopTrackingTouch(this);
        }
    }

    public void setOnSeekArcChangeListener(OnCircularSeekBarChangeListener listener) {
        mListener = listener;
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    public int getmProgress() {
        return mProgress;
    }

    public void setmProgress(int progress) {
        mProgress = Math.max(0, Math.min(mMax, progress));
        invalidate();
    }

    public void setmMax(int max) {
        mMax = max;
        // Lowering max pulls progress down to it without telling the listener.
        mProgress = Math.min(mProgress, max);
        invalidate();
    }

    public Drawable getmThumb() {
        return mThumb;
    }

    public void setmThumb(Drawable thumb) {
        mThumb = thumb;
        // A new thumb can change the margin, so the circle is laid out again.
        layoutArc();
        invalidate();
    }

    public void setSmallThumb(boolean smallThumb) {
        mSmallThumb = smallThumb;
        layoutArc();
        invalidate();
    }

    public void setStartAngle(int startAngle) {
        mStartAngle = startAngle;
        invalidate();
    }

    public void setSweepAngle(int sweepAngle) {
        mSweepAngle = sweepAngle;
        invalidate();
    }

    public void setArcRotation(int rotation) {
        mRotation = rotation;
        invalidate();
    }

    public void setRoundedEdges(boolean roundedEdges) {
        mRoundedEdges = roundedEdges;
        applyCap();
        invalidate();
    }

    public void setTouchInSide(boolean touchInside) {
        mTouchInside = touchInside;
    }

    public void setmArcPaint(Paint arcPaint) {
        // The new paint gets the round cap when that is on, and its stroke width can change the
        // margin, so the circle is laid out again.
        mArcPaint = arcPaint;
        applyCap();
        layoutArc();
        invalidate();
    }

    public void setmProgressPaint(Paint progressPaint) {
        mProgressPaint = progressPaint;
        applyCap();
        layoutArc();
        invalidate();
    }

    private void applyCap() {
        if (mRoundedEdges) {
            mArcPaint.setStrokeCap(Paint.Cap.ROUND);
            mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        }
    }
}
