/*
 * The error callback for ElanFragment's firmware-info request. On failure, the form and the stored
 * Elan stay as they are.
 */
package cz.dratemex.ihcmarf.elan;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class InfoErrorListener implements Response.ErrorListener {
    final ElanFragment fragment;

    InfoErrorListener(ElanFragment f) {
        fragment = f;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }
}
