/*
 * Stand-in for AFreeChart 0.0.4's Plot (org.afree.chart.plot; the library is served by no
 * registry here): the part of a chart that draws the data, with its background and outline.
 */
package org.afree.chart.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.afree.graphics.PaintType;
import org.afree.graphics.SolidColor;

public abstract class Plot {

    private PaintType backgroundPaintType = new SolidColor(Color.WHITE);
    private boolean outlineVisible = true;

    public void setBackgroundPaintType(PaintType paintType) {
        this.backgroundPaintType = paintType;
    }

    public void setOutlineVisible(boolean visible) {
        this.outlineVisible = visible;
    }

    /** Draws the plot, its axes included, into the given area of the canvas. */
    public abstract void draw(Canvas canvas, RectF area);

    protected void drawBackground(Canvas canvas, RectF dataArea) {
        Paint paint = new Paint();
        // A null paint type makes this throw, unlike the library, which then draws no background.
        paint.setColor(backgroundPaintType.getColor());
        canvas.drawRect(dataArea, paint);
    }

    protected void drawOutline(Canvas canvas, RectF dataArea) {
        if (outlineVisible) {
            Paint paint = new Paint();
            paint.setColor(Color.GRAY);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(dataArea, paint);
        }
    }
}
