/*
 * Polling step. Each run starts a new DataLoadTask. If data has already arrived, it shows the
 * chart, redraws and runs again in 5 s; otherwise it retries in 500 ms. The redraw therefore uses
 * data from an earlier fetch.
 */
package cz.dratemex.ihcmarf.detail;

import android.util.Log;
import android.view.View;

class GraphUpdater implements Runnable {
    final EnergyDetailActivity activity;

    GraphUpdater(EnergyDetailActivity activity) {
        this.activity=activity;
    }
    @Override
    public void run() {
        Log.w("PARSE AKTUALIZACE GRAPH","aktualizace parse data in progress ....");
        new DataLoadTask(activity).execute(activity.url);
        if (activity.data != null) {
            activity.chart.setVisibility(View.VISIBLE);
            activity.updateChart();
            activity.handler.postDelayed(this, 5000);
        } else
            activity.handler.postDelayed(this, 500);
    }

}
