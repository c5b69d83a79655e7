/*
 * Stand-in for AFreeChart 0.0.4's chart (org.afree.chart.AFreeChart; the library is served by no
 * registry here): keeps the plot and the chart-wide settings it is given and draws them plainly
 * through draw(Canvas, RectF), for a view to call from onDraw. It draws no title and no legend.
 */
package org.afree.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.afree.chart.plot.Plot;
import org.afree.graphics.PaintType;
import org.afree.graphics.SolidColor;
import org.afree.ui.RectangleInsets;

public class AFreeChart {

    private final Plot plot;
    private PaintType backgroundPaintType = new SolidColor(Color.WHITE);
    private boolean borderVisible = false;
    private RectangleInsets padding = new RectangleInsets(0, 0, 0, 0);

    public AFreeChart(Plot plot) {
        this.plot = plot;
    }

    public void setBackgroundPaintType(PaintType paintType) {
        this.backgroundPaintType = paintType;
    }

    public void setBorderVisible(boolean visible) {
        this.borderVisible = visible;
    }

    public void setPadding(RectangleInsets padding) {
        this.padding = padding;
    }

    /** This stand-in draws no legend, so there is none to remove. */
    public void removeLegend() {
    }

    /** Draws the whole chart into area: background, border if visible, then the plot inside the padding. */
    public void draw(Canvas canvas, RectF area) {
        Paint paint = new Paint();
        paint.setColor(backgroundPaintType.getColor());
        canvas.drawRect(area, paint);
        if (borderVisible) {
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(area, paint);
        }
        plot.draw(canvas, padding.createInsetRectangle(area));
    }
}
