/*
 * Volley error callback for a schedule delete request. It keeps the Runnable that sent the
 * request, and a failed delete changes nothing locally.
 */
package cz.dratemex.ihcmarf.heating;

import com.android.volley.VolleyError;

class DeleteErrorListener implements com.android.volley.Response.ErrorListener {
	ScheduleDeleteRunnable parent;

	DeleteErrorListener(ScheduleDeleteRunnable parent) {
		this.parent = parent; 
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}
}
