/*
 * Runs when the save request to the device fails. It shows the not-reachable toast if the fragment
 * is still attached and closes the wait dialog, leaving the Elan unsaved.
 */
package cz.dratemex.ihcmarf.elan;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;

class SaveErrorListener implements Response.ErrorListener {
    final ElanFragment fragment;

    SaveErrorListener(ElanFragment f) {
        fragment = f;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // getActivity() returns null once the fragment is detached, and the toast is skipped in
        // that case.
        if (fragment.getActivity() != null) {
            Toast.makeText(fragment.getActivity(), R.string.elan_not_reacheable, Toast.LENGTH_SHORT).show();
        }
        ProgressDialogManager.INSTANCE.dismiss();
    }
}
