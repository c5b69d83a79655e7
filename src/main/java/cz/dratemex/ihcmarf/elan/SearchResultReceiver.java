/*
 * Handles the three search broadcasts ElanSearchFragment registers for. A found-Elan broadcast
 * passes the Elan and its sync status to addResult, the end broadcast hides the search header, and
 * the start broadcast shows it.
 */
package cz.dratemex.ihcmarf.elan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.model.SyncInfo;

class SearchResultReceiver extends BroadcastReceiver {
    final ElanSearchFragment fragment;

    SearchResultReceiver(ElanSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("elan_searched")) {
            Elan aux = intent.getParcelableExtra("elan_data");
            SyncInfo status = (SyncInfo) intent.getSerializableExtra("elan_exists");
            fragment.addResult(aux, status);
        } else if (intent.getAction().equals("elan_searched_end")) {
            // headerView is touched only while fragment.getView() is non-null.
            if (fragment.getView() != null) {
                fragment.headerView.setVisibility(View.GONE);
            }
        } else if (fragment.getView() != null) {
            fragment.headerView.setVisibility(View.VISIBLE);
        }
    }
}
