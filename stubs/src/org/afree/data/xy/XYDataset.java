/*
 * Stand-in for AFreeChart 0.0.4's XYDataset (org.afree.data.xy; the library is served by no
 * registry here): series of (x, y) points that a plot draws.
 */
package org.afree.data.xy;

public interface XYDataset {

    int getSeriesCount();

    int getItemCount(int series);

    double getXValue(int series, int item);

    double getYValue(int series, int item);
}
