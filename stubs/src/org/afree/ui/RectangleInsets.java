/*
 * Stand-in for AFreeChart 0.0.4's RectangleInsets (org.afree.ui; the library is served by no
 * registry here): space in pixels kept free at the top, left, bottom and right of an area.
 */
package org.afree.ui;

import android.graphics.RectF;

public class RectangleInsets {

    private final double top;
    private final double left;
    private final double bottom;
    private final double right;

    public RectangleInsets(double top, double left, double bottom, double right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    /** The area that is left inside the given one once the insets are taken off. */
    public RectF createInsetRectangle(RectF area) {
        return new RectF((float) (area.left + left), (float) (area.top + top),
                (float) (area.right - right), (float) (area.bottom - bottom));
    }
}
