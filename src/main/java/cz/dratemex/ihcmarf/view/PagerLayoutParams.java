package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Default LayoutParams for VerticalViewPager.
 */
public class PagerLayoutParams extends ViewGroup.LayoutParams {

    /**
     * True if this view is a decor view.
     */
    public boolean isDecor;

    /**
     * Gravity setting for use on decor views only:
     * Where to position the view page within the entire ViewPager.
     * Only pay attention to the vertical component.
     */
    public int gravity;

    /**
     * Width multiplier for the view.
     * Set during measurement/layout to indicate how wide this page must actually be.
     * Set in populate() during measurement.
     */
    float weight = 0.f;

    /**
     * Marked <code>true<code/> when need measure.
     * Set during measurement/layout.
     * Set in populate() during measurement.
     */
    boolean needsMeasure;

    /**
     * Child index used for ordering by ChildViewComparator.
     */
    int childIndex;

    /**
     * Position of view.
     * Set during measurement/layout.
     * Set in populate() during measurement.
     */
    int position;


    public PagerLayoutParams() {
        // Pages default to filling the pager in both directions.
        super(MATCH_PARENT, MATCH_PARENT);
    }

    public PagerLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 0 of LAYOUT_ATTRS is read as gravity, defaulting to 48 (Gravity.TOP), so that
        // entry must stay first. The TypedArray is recycled right after and must not be read
        // again.
        final TypedArray a = context.obtainStyledAttributes(attrs, VerticalViewPager.LAYOUT_ATTRS);
        gravity = a.getInteger(0, 48);
        a.recycle();
    }
}
