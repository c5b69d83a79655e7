/*
 * Stand-in for AFreeChart 0.0.4's XYDifferenceRenderer (org.afree.chart.renderer.xy; the library
 * is served by no registry here): draws each series as a line in its own colour and stroke width,
 * with a dot at each point if shapes are visible. A point whose y is missing breaks the line.
 */
package org.afree.chart.renderer.xy;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.Map;

import org.afree.chart.axis.ValueAxis;
import org.afree.data.xy.XYDataset;
import org.afree.graphics.PaintType;

public class XYDifferenceRenderer implements XYItemRenderer {

    private static final float SHAPE_RADIUS = 3f;

    /**
     * The real renderer fills with it where the first series of a dataset lies above the second.
     * This stand-in draws the lines only, so it is kept but not drawn.
     */
    private Paint positivePaint;
    private boolean shapesVisible = false;
    private final Map<Integer, Float> seriesStrokes = new HashMap<Integer, Float>();
    private final Map<Integer, PaintType> seriesPaintTypes = new HashMap<Integer, PaintType>();

    public XYDifferenceRenderer() {
    }

    public void setPositivePaint(Paint paint) {
        this.positivePaint = paint;
    }

    public void setShapesVisible(boolean flag) {
        this.shapesVisible = flag;
    }

    public void setSeriesStroke(int series, Float width) {
        seriesStrokes.put(series, width);
    }

    /** Nothing listens for changes here, so notify has no effect. */
    public void setSeriesPaintType(int series, PaintType paintType, boolean notify) {
        seriesPaintTypes.put(series, paintType);
    }

    @Override
    public void drawSeries(Canvas canvas, RectF dataArea, XYDataset dataset, int series,
            ValueAxis domainAxis, ValueAxis rangeAxis) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        PaintType paintType = seriesPaintTypes.get(series);
        // A series with no paint type of its own is drawn blue here, unlike the library, which
        // takes the next colour from the plot's drawing supplier.
        paint.setColor(paintType != null ? paintType.getColor() : Color.BLUE);
        Float width = seriesStrokes.get(series);
        paint.setStrokeWidth(width != null ? width : 1f);
        paint.setStyle(Paint.Style.STROKE);

        Path line = new Path();
        boolean penDown = false;
        for (int item = 0; item < dataset.getItemCount(series); item++) {
            double y = dataset.getYValue(series, item);
            if (Double.isNaN(y)) {
                penDown = false;
                continue;
            }
            float px = domainAxis.valueToPosition(dataset.getXValue(series, item), dataArea.left, dataArea.right);
            float py = rangeAxis.valueToPosition(y, dataArea.bottom, dataArea.top);
            if (penDown) {
                line.lineTo(px, py);
            } else {
                line.moveTo(px, py);
            }
            penDown = true;
            if (shapesVisible) {
                // This stub strokes a circle, where the library fills the series shape, which by
                // default comes from the drawing supplier's shape sequence.
                canvas.drawCircle(px, py, SHAPE_RADIUS, paint);
            }
        }
        canvas.drawPath(line, paint);
    }
}
