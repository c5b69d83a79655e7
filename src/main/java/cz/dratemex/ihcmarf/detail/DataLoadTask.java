/*
 * Runs the activity's fetchData for the first URL on a background thread. The result goes to
 * onResult, which does nothing; callers read the activity's data field, which fetchData sets.
 */
package cz.dratemex.ihcmarf.detail;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Downloads the energy data in the background.
 */
class DataLoadTask  extends AsyncTask<String, Void, String> {
    final EnergyDetailActivity activity;

    DataLoadTask(EnergyDetailActivity activity) {
        this.activity = activity;
    }

    protected String doInBackground(String... url) {
        Log.w("URL AKTUALIZACE",url[0]);
        return activity.fetchData(url[0]);

    }


    protected void onResult(String data) {
    }

    @Override
    protected void onPostExecute(String result) {
        onResult(result);
    }
}
