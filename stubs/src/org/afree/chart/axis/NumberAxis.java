/*
 * Stand-in for AFreeChart 0.0.4's NumberAxis (org.afree.chart.axis; the library is served by no
 * registry here): a value axis with ticks at whole multiples of a tick unit, either the one given
 * or one of 1, 2 or 5 times a power of ten that gives about five ticks.
 */
package org.afree.chart.axis;

import java.text.NumberFormat;

import org.afree.data.Range;

public class NumberAxis extends ValueAxis {

    /** Share of the data's span added below and above it by auto range. */
    private static final double AUTO_RANGE_MARGIN = 0.05;

    private NumberTickUnit tickUnit;
    private boolean autoRangeIncludesZero = true;

    public NumberAxis() {
        this(null);
    }

    public NumberAxis(String label) {
        super(label);
    }

    public void setTickUnit(NumberTickUnit unit) {
        this.tickUnit = unit;
    }

    public void setAutoRangeIncludesZero(boolean flag) {
        this.autoRangeIncludesZero = flag;
    }

    @Override
    public void autoAdjustRange(Range dataBounds) {
        if (!isAutoRange() || dataBounds == null) {
            return;
        }
        double lower = dataBounds.getLowerBound();
        double upper = dataBounds.getUpperBound();
        if (autoRangeIncludesZero) {
            lower = Math.min(lower, 0.0);
            upper = Math.max(upper, 0.0);
        }
        if (upper == lower) {
            // a single value gets room on both sides
            double room = upper == 0.0 ? 1.0 : Math.abs(upper) / 2;
            lower -= room;
            upper += room;
        }
        double margin = (upper - lower) * AUTO_RANGE_MARGIN;
        // a bound that is zero because zero must be included stays at zero
        if (!(autoRangeIncludesZero && lower == 0.0)) {
            lower -= margin;
        }
        if (!(autoRangeIncludesZero && upper == 0.0)) {
            upper += margin;
        }
        setRange(new Range(lower, upper), false, false);
    }

    @Override
    public double[] getTickValues() {
        Range range = getRange();
        double size = tickSize();
        long first = (long) Math.ceil(range.getLowerBound() / size);
        long last = (long) Math.floor(range.getUpperBound() / size);
        double[] ticks = new double[(int) Math.max(0, last - first + 1)];
        for (int i = 0; i < ticks.length; i++) {
            ticks[i] = (first + i) * size;
        }
        return ticks;
    }

    @Override
    public String getTickLabel(double value) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits((int) Math.max(0, -Math.floor(Math.log10(tickSize()))));
        return format.format(value);
    }

    private double tickSize() {
        if (tickUnit != null) {
            return tickUnit.getSize();
        }
        double raw = getRange().getLength() / 5;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = raw / magnitude;
        // AFreeChart picks the unit from its standard tick units by the room the labels need on
        // screen; here only the range's length counts. For example, length 37 gives raw 7.4,
        // magnitude 1 and step 7.4, which is above 5, so ticks fall every 10.
        return (step > 5 ? 10 : step > 2 ? 5 : step > 1 ? 2 : 1) * magnitude;
    }
}
