/*
 * Stand-in for AFreeChart 0.0.4's XYSeriesCollection (org.afree.data.xy; the library is served by
 * no registry here): the series added to it, in the order they were added, as one dataset.
 */
package org.afree.data.xy;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesCollection implements XYDataset {

    private final List<XYSeries> series = new ArrayList<XYSeries>();

    public XYSeriesCollection() {
    }

    public void addSeries(XYSeries s) {
        // A null series is added here, unlike the library, which throws IllegalArgumentException.
        series.add(s);
    }

    @Override
    public int getSeriesCount() {
        return series.size();
    }

    @Override
    public int getItemCount(int s) {
        return series.get(s).getItemCount();
    }

    @Override
    public double getXValue(int s, int item) {
        return series.get(s).getDataItem(item).getXValue();
    }

    @Override
    public double getYValue(int s, int item) {
        return series.get(s).getDataItem(item).getYValue();
    }
}
