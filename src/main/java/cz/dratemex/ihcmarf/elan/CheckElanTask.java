/*
 * Checks on a worker thread whether one Elan answers, using the fragment's testConnection, and on
 * the main thread shows a short toast only when the check failed.
 */
package cz.dratemex.ihcmarf.elan;

import android.os.AsyncTask;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.Elan;

class CheckElanTask extends AsyncTask<Elan, Void, String> {
    final ElanListFragment fragment;

    CheckElanTask(ElanListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected String doInBackground(Elan... params) {
        return checkConnection(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    protected String checkConnection(Elan... params) {
        // Only the first Elan passed to execute is tested; the boolean becomes the string "ok" or
        // "fail".
        return fragment.testConnection(params[0]) ? "ok" : "fail";
    }

    protected void showResult(String result) {
        if (result.equalsIgnoreCase("fail")) {
            Toast.makeText(fragment.getActivity(), R.string.elan_not_reacheable, Toast.LENGTH_SHORT).show();
        }
    }

}
