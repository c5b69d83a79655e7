/*
 * Stand-in for AFreeChart 0.0.4's XYItemRenderer (org.afree.chart.renderer.xy; the library is
 * served by no registry here): draws the series of an XYPlot's dataset.
 */
package org.afree.chart.renderer.xy;

import android.graphics.Canvas;
import android.graphics.RectF;

import org.afree.chart.axis.ValueAxis;
import org.afree.data.xy.XYDataset;

/**
 * The library's renderer draws one item per call, not whole series.
 */
public interface XYItemRenderer {

    /** Draws one series of the dataset into dataArea, placed by the two axes. */
    void drawSeries(Canvas canvas, RectF dataArea, XYDataset dataset, int series,
            ValueAxis domainAxis, ValueAxis rangeAxis);
}
