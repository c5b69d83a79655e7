/*
 * Stand-in for AFreeChart 0.0.4's Font (org.afree.graphics.geom; the library is served by no
 * registry here): a typeface, a Typeface style (Typeface.NORMAL, BOLD, ...) and a size in pixels.
 */
package org.afree.graphics.geom;

import android.graphics.Paint;
import android.graphics.Typeface;

public class Font {

    private final Typeface typeface;
    private final int style;
    private final int size;

    public Font(Typeface typeface, int style, int size) {
        this.typeface = typeface;
        this.style = style;
        this.size = size;
    }

    /** Sets this font on the paint that draws the text. */
    public void applyTo(Paint paint) {
        paint.setTypeface(Typeface.create(typeface, style));
        paint.setTextSize(size);
    }
}
