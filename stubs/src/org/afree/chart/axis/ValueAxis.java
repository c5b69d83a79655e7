/*
 * Stand-in for AFreeChart 0.0.4's ValueAxis (org.afree.chart.axis; the library is served by no
 * registry here): an axis over a range of values, either fixed by setRange or worked out from
 * the data (auto range), with its label, fonts and colours.
 */
package org.afree.chart.axis;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import org.afree.data.Range;
import org.afree.graphics.PaintType;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.Font;

public abstract class ValueAxis {

    private String label;
    private Font labelFont = new Font(Typeface.SANS_SERIF, Typeface.NORMAL, 12);
    private Font tickLabelFont = new Font(Typeface.SANS_SERIF, Typeface.NORMAL, 10);
    private PaintType labelPaintType = new SolidColor(Color.BLACK);
    private PaintType tickLabelPaintType = new SolidColor(Color.BLACK);
    private PaintType axisLinePaintType = new SolidColor(Color.GRAY);
    private Range range = new Range(0.0, 1.0);
    private boolean autoRange = true;

    protected ValueAxis(String label) {
        this.label = label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setLabelFont(Font font) {
        this.labelFont = font;
    }

    public void setTickLabelFont(Font font) {
        this.tickLabelFont = font;
    }

    public void setLabelPaintType(PaintType paintType) {
        this.labelPaintType = paintType;
    }

    public void setTickLabelPaintType(PaintType paintType) {
        this.tickLabelPaintType = paintType;
    }

    public void setAxisLinePaintType(PaintType paintType) {
        this.axisLinePaintType = paintType;
    }

    /**
     * Fixes the range; turnOffAutoRange stops the data from changing it again. Nothing listens
     * for changes here, so notify has no effect.
     */
    public void setRange(Range range, boolean turnOffAutoRange, boolean notify) {
        // AFreeChart rejects a range whose length is not positive; no such check is made here, so
        // an empty range reaches valueToPosition and the tick code unchanged.
        this.range = range;
        if (turnOffAutoRange) {
            this.autoRange = false;
        }
    }

    public Range getRange() {
        return range;
    }

    public void setAutoRange(boolean auto) {
        // Turning auto range on here only sets the flag; AFreeChart also recomputes the range from
        // the data at once, while here that waits for the next autoAdjustRange call.
        this.autoRange = auto;
    }

    public boolean isAutoRange() {
        return autoRange;
    }

    /** Sets the range from the bounds of the data while auto range is on (bounds null: no data). */
    public abstract void autoAdjustRange(Range dataBounds);

    /** The values at which ticks and their labels are drawn, in ascending order. */
    public abstract double[] getTickValues();

    public abstract String getTickLabel(double value);

    /** Where the value lies between start (the lower bound) and end (the upper bound), in pixels. */
    public float valueToPosition(double value, float start, float end) {
        // AFreeChart maps values through valueToJava2D, against a plot area and an edge, and can
        // draw an inverted axis; this takes the two ends directly and never inverts.
        return (float) (start + (value - range.getLowerBound()) / range.getLength() * (end - start));
    }

    public Paint createLabelPaint() {
        return createTextPaint(labelFont, labelPaintType);
    }

    public Paint createTickLabelPaint() {
        return createTextPaint(tickLabelFont, tickLabelPaintType);
    }

    public Paint createAxisLinePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(axisLinePaintType.getColor());
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    private static Paint createTextPaint(Font font, PaintType paintType) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        font.applyTo(paint);
        paint.setColor(paintType.getColor());
        return paint;
    }
}
