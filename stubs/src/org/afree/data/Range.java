/*
 * Stand-in for AFreeChart 0.0.4's Range (org.afree.data; the library is served by no registry
 * here): the span from a lower to an upper bound.
 */
package org.afree.data;

public class Range {

    private final double lower;
    private final double upper;

    public Range(double lower, double upper) {
        // Lower is not checked against upper here, unlike the library, which throws.
        this.lower = lower;
        this.upper = upper;
    }

    public double getLowerBound() {
        return lower;
    }

    public double getUpperBound() {
        return upper;
    }

    public double getLength() {
        return upper - lower;
    }
}
