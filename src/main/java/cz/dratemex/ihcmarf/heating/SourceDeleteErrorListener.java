/*
 * Receives the failure callback of the heat source delete request sent by SourceDeleteRunnable and
 * takes no action on the error.
 */
package cz.dratemex.ihcmarf.heating;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class SourceDeleteErrorListener implements Response.ErrorListener {
    
    final SourceDeleteRunnable owner;
    
    SourceDeleteErrorListener(SourceDeleteRunnable owner) {
        this.owner = owner;
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
