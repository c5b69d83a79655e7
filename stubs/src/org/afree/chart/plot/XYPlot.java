/*
 * Stand-in for AFreeChart 0.0.4's XYPlot (org.afree.chart.plot; the library is served by no
 * registry here): datasets drawn by their renderers (the one with the same index, else renderer
 * 0) against a domain axis below and a range axis at the left, with optional gridlines at the
 * ticks. Higher indices are drawn first, so dataset 0 lies on top.
 */
package org.afree.chart.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Map;
import java.util.TreeMap;

import org.afree.chart.axis.ValueAxis;
import org.afree.chart.renderer.xy.XYItemRenderer;
import org.afree.data.Range;
import org.afree.data.xy.XYDataset;

public class XYPlot extends Plot {

    /** Space between the parts of an axis, in pixels. */
    private static final float GAP = 4f;
    private static final float TICK_LENGTH = 4f;

    private ValueAxis domainAxis;
    private ValueAxis rangeAxis;
    private boolean domainGridlinesVisible = true;
    private boolean rangeGridlinesVisible = true;
    private final TreeMap<Integer, XYDataset> datasets = new TreeMap<Integer, XYDataset>();
    private final TreeMap<Integer, XYItemRenderer> renderers = new TreeMap<Integer, XYItemRenderer>();

    public XYPlot() {
    }

    public void setDomainAxis(ValueAxis axis) {
        this.domainAxis = axis;
    }

    public void setRangeAxis(ValueAxis axis) {
        this.rangeAxis = axis;
    }

    public void setDomainGridlinesVisible(boolean visible) {
        this.domainGridlinesVisible = visible;
    }

    public void setRangeGridlinesVisible(boolean visible) {
        this.rangeGridlinesVisible = visible;
    }

    public void setDataset(int index, XYDataset dataset) {
        // A null dataset is stored here and makes draw throw, unlike the library, which skips null
        // datasets when drawing.
        datasets.put(index, dataset);
    }

    public void setRenderer(int index, XYItemRenderer renderer) {
        renderers.put(index, renderer);
    }

    @Override
    public void draw(Canvas canvas, RectF area) {
        domainAxis.autoAdjustRange(findBounds(true));
        rangeAxis.autoAdjustRange(findBounds(false));
        double[] xTicks = domainAxis.getTickValues();
        double[] yTicks = rangeAxis.getTickValues();
        Paint xTickPaint = domainAxis.createTickLabelPaint();
        Paint yTickPaint = rangeAxis.createTickLabelPaint();
        Paint xLabelPaint = domainAxis.createLabelPaint();
        Paint yLabelPaint = rangeAxis.createLabelPaint();
        Paint xLinePaint = domainAxis.createAxisLinePaint();
        Paint yLinePaint = rangeAxis.createAxisLinePaint();

        // The range axis's label and tick labels take room at the left, the domain axis's below.
        float tickLabelWidth = 0f;
        for (double y : yTicks) {
            tickLabelWidth = Math.max(tickLabelWidth, yTickPaint.measureText(rangeAxis.getTickLabel(y)));
        }
        float left = area.left + tickLabelWidth + TICK_LENGTH + 2 * GAP;
        if (hasText(rangeAxis.getLabel())) {
            left += yLabelPaint.getTextSize() + GAP;
        }
        float bottom = area.bottom - xTickPaint.getTextSize() - TICK_LENGTH - 2 * GAP;
        if (hasText(domainAxis.getLabel())) {
            bottom -= xLabelPaint.getTextSize() + GAP;
        }
        float right = area.right - GAP;
        if (xTicks.length > 0) {
            // the last tick label is centred on its tick, so half of it reaches past the data
            right = area.right - Math.max(GAP,
                    xTickPaint.measureText(domainAxis.getTickLabel(xTicks[xTicks.length - 1])) / 2);
        }
        RectF dataArea = new RectF(left, area.top + yTickPaint.getTextSize() / 2, right, bottom);

        drawBackground(canvas, dataArea);
        Paint gridPaint = new Paint();
        // Gridlines are solid here, while the library's default gridline stroke is a thin dashed
        // line in light grey.
        gridPaint.setColor(Color.LTGRAY);
        if (domainGridlinesVisible) {
            for (double x : xTicks) {
                float px = domainAxis.valueToPosition(x, dataArea.left, dataArea.right);
                canvas.drawLine(px, dataArea.top, px, dataArea.bottom, gridPaint);
            }
        }
        if (rangeGridlinesVisible) {
            for (double y : yTicks) {
                float py = rangeAxis.valueToPosition(y, dataArea.bottom, dataArea.top);
                canvas.drawLine(dataArea.left, py, dataArea.right, py, gridPaint);
            }
        }

        canvas.save();
        canvas.clipRect(dataArea);
        for (Map.Entry<Integer, XYDataset> entry : datasets.descendingMap().entrySet()) {
            XYItemRenderer renderer = renderers.containsKey(entry.getKey())
                    ? renderers.get(entry.getKey()) : renderers.get(0);
            XYDataset dataset = entry.getValue();
            if (renderer != null) {
                for (int series = 0; series < dataset.getSeriesCount(); series++) {
                    renderer.drawSeries(canvas, dataArea, dataset, series, domainAxis, rangeAxis);
                }
            }
        }
        canvas.restore();
        drawOutline(canvas, dataArea);

        // range axis: line, tick marks and labels at the left
        canvas.drawLine(dataArea.left, dataArea.top, dataArea.left, dataArea.bottom, yLinePaint);
        yTickPaint.setTextAlign(Paint.Align.RIGHT);
        for (double y : yTicks) {
            float py = rangeAxis.valueToPosition(y, dataArea.bottom, dataArea.top);
            canvas.drawLine(dataArea.left - TICK_LENGTH, py, dataArea.left, py, yLinePaint);
            canvas.drawText(rangeAxis.getTickLabel(y), dataArea.left - TICK_LENGTH - GAP,
                    py + yTickPaint.getTextSize() / 3, yTickPaint);
        }
        if (hasText(rangeAxis.getLabel())) {
            float x = area.left + yLabelPaint.getTextSize();
            canvas.save();
            canvas.rotate(-90, x, dataArea.centerY());
            yLabelPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(rangeAxis.getLabel(), x, dataArea.centerY(), yLabelPaint);
            canvas.restore();
        }

        // domain axis: line, tick marks and labels below
        canvas.drawLine(dataArea.left, dataArea.bottom, dataArea.right, dataArea.bottom, xLinePaint);
        xTickPaint.setTextAlign(Paint.Align.CENTER);
        for (double x : xTicks) {
            float px = domainAxis.valueToPosition(x, dataArea.left, dataArea.right);
            canvas.drawLine(px, dataArea.bottom, px, dataArea.bottom + TICK_LENGTH, xLinePaint);
            canvas.drawText(domainAxis.getTickLabel(x), px,
                    dataArea.bottom + TICK_LENGTH + GAP + xTickPaint.getTextSize(), xTickPaint);
        }
        if (hasText(domainAxis.getLabel())) {
            xLabelPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(domainAxis.getLabel(), dataArea.centerX(), area.bottom - GAP, xLabelPaint);
        }
    }

    /** The smallest and largest x (domain) or y values of all datasets, or null if there are none. */
    private Range findBounds(boolean domain) {
        double lower = Double.POSITIVE_INFINITY;
        double upper = Double.NEGATIVE_INFINITY;
        for (XYDataset dataset : datasets.values()) {
            for (int series = 0; series < dataset.getSeriesCount(); series++) {
                for (int item = 0; item < dataset.getItemCount(series); item++) {
                    double value = domain ? dataset.getXValue(series, item) : dataset.getYValue(series, item);
                    if (!Double.isNaN(value)) {
                        lower = Math.min(lower, value);
                        upper = Math.max(upper, value);
                    }
                }
            }
        }
        return lower <= upper ? new Range(lower, upper) : null;
    }

    private static boolean hasText(String label) {
        return label != null && label.length() > 0;
    }
}
