/*
 * Static helpers that sum float arrays and take integer means of long arrays.
 */
package statistics;

/**
 * Sums and averages of value series.
 */
public class SeriesStatistics {

    public static float sum(float[] values) {
        // An empty array sums to 0.
        float sum = 0f;
        for (float value : values) {
            sum += value;
        }
        return sum;
    }

    /**
     * Integer mean; 0 for an empty series.
     */
    public static long average(long[] values) {
        if (values.length == 0) {
            return 0;
        }
        long sum = 0;
        for (long value : values) {
            sum += value;
        }
        // Integer division truncates toward zero: {1, 2} gives 1 and {-1, -2} gives -1.
        return sum / values.length;
    }
}
