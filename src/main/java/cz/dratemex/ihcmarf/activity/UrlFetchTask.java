/*
 * Runs EnergyFragment.fetchData for the first URL argument on a background thread. Results reach
 * the fragment through its data field, so the task returns null, and onResult is an empty hook
 * called on the main thread.
 */
package cz.dratemex.ihcmarf.activity;

import android.os.AsyncTask;
import android.util.Log;

class UrlFetchTask extends AsyncTask<String, String, String> {
    final EnergyFragment owner;

    UrlFetchTask(EnergyFragment fragment) {
        super();
        owner = fragment;
    }

    @Override
    protected String doInBackground(String... strings) {
        return fetchInBackground(strings);
    }

    @Override
    protected void onPostExecute(String result) {
        onResult(result);
    }

    protected String fetchInBackground(String... strings) {
        Log.w("URL AKTUALIZACE", strings[0]);
        owner.fetchData(strings[0]);
        return null;
    }

    protected void onResult(String result) {
    }
}
