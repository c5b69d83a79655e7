/*
 * Stand-in for AFreeChart 0.0.4's NumberTickUnit (org.afree.chart.axis; the library is served by
 * no registry here): the fixed step between the ticks of a NumberAxis.
 */
package org.afree.chart.axis;

public class NumberTickUnit {

    private final double size;

    public NumberTickUnit(double size) {
        this.size = size;
    }

    public double getSize() {
        return size;
    }
}
