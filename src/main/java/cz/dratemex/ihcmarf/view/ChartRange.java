package cz.dratemex.ihcmarf.view;

/**
 * Model for chart range.
 */
class ChartRange {

    final ChartView chart;
    private double lowerBound;
    private double upperBound;

    /**
     * Creates range with both bounds set to zero.
     * Contains only upper and lower bound of chart view.
     * */
    ChartRange(ChartView chart) {
        // Both bounds start at 0.0. The setters accept any double and do not keep lowerBound at or
        // below upperBound.
        this.chart = chart;
        this.lowerBound = 0.0;
        this.upperBound = 0.0;
    }

    public double getLowerBound() {
        return this.lowerBound;
    }

    public void setLowerBound(double lowerBound) {
        this.lowerBound = lowerBound;
    }

    public double getUpperBound() {
        return this.upperBound;
    }

    public void setUpperBound(double upperBound) {
        this.upperBound = upperBound;
    }
}
