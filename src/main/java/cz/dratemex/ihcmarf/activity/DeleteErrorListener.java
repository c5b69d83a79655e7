/*
 * Shows a short toast when the DELETE request sent by DeviceDeleter fails, using the deleter's
 * activity as the toast's context.
 */
package cz.dratemex.ihcmarf.activity;

import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;

class DeleteErrorListener implements com.android.volley.Response.ErrorListener {
	final DeviceDeleter deleteTask;
	
	DeleteErrorListener(DeviceDeleter deleteTask) {
		this.deleteTask = deleteTask;
	}
	
	@Override
	public void onErrorResponse(com.android.volley.VolleyError arg0) {
		Toast.makeText(deleteTask.activity, R.string.cannotDeleteDevice, Toast.LENGTH_SHORT).show();
	}

}
