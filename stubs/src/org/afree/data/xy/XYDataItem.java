/*
 * Stand-in for AFreeChart 0.0.4's XYDataItem (org.afree.data.xy; the library is served by no
 * registry here): one (x, y) point of a series. A null y is a gap.
 */
package org.afree.data.xy;

public class XYDataItem {

    private final Number x;
    private final Number y;

    public XYDataItem(Number x, Number y) {
        // A null x is kept here, unlike the library, which throws IllegalArgumentException.
        this.x = x;
        this.y = y;
    }

    public XYDataItem(double x, double y) {
        this(Double.valueOf(x), Double.valueOf(y));
    }

    public double getXValue() {
        return x.doubleValue();
    }

    public double getYValue() {
        return y == null ? Double.NaN : y.doubleValue();
    }
}
