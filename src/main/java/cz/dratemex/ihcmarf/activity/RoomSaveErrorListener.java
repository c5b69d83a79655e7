/*
 * Volley error callback for a room save: it closes the shared wait dialog and leaves the fragment
 * and its screen as they are, so the user stays on the edit page.
 */
package cz.dratemex.ihcmarf.activity;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

import cz.dratemex.ihcmarf.common.ProgressDialogManager;

class RoomSaveErrorListener implements ErrorListener {
	final RoomEditFragment fragment;

	RoomSaveErrorListener(RoomEditFragment roomEditFragment) {
		fragment = roomEditFragment;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Only the dialog is closed; the loading receiver stays registered until onPause.
		ProgressDialogManager.INSTANCE.dismiss();
	}
}
