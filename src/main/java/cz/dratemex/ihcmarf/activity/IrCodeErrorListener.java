/*
 * Reacts to a failed IR learning request by showing a short error toast and closing the activity's
 * waiting dialog, so the screen can be used again.
 */
package cz.dratemex.ihcmarf.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class IrCodeErrorListener implements Response.ErrorListener {
	final IrControllerActivity activity;

	IrCodeErrorListener(IrControllerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
		activity.progressDialog.dismiss();
	}
}
