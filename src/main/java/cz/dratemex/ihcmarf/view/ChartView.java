/*
 * A View that holds one AFreeChart and paints it into the area inside its padding on every draw.
 * It draws nothing until setChart has been called.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.afree.chart.AFreeChart;

/**
 * Draws an AFreeChart over the whole view (energy screens, R.id.graf).
 */
public class ChartView extends View {

    private AFreeChart chart;
    private final RectF chartArea = new RectF();

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the chart and redraws it on the UI thread.
     */
    public void setChart(AFreeChart chart) {
        this.chart = chart;
        post(new InvalidateRunnable(this));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chart != null) {
            // The rectangle is reused but recomputed on each draw, so changes to size or padding
            // apply without any extra call.
            chartArea.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            chart.draw(canvas, chartArea);
        }
    }
}
