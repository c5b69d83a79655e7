/*
 * Handles the yes button of the discard dialog: it deletes every IR code learned on this screen
 * from the controller, then closes the activity.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.DialogInterface;

import com.android.volley.Request;

import cz.dratemex.ihcmarf.network.RequestSender;

class ConfirmExitListener implements DialogInterface.OnClickListener {

	final IrControllerActivity activity;
	final String url;
	final IrControllerActivity responseListener;

	ConfirmExitListener(final IrControllerActivity activity, final String url, final IrControllerActivity responseListener) {
		this.activity = activity;
		this.url = url;
		this.responseListener = responseListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The loop runs from the last index down, so removing index i never shifts an entry not
		// yet visited. With codes [5, 9], 9 is deleted first, then 5, and the list ends empty.
		if (activity.irCodes.size() > 0) {
			for (int i = activity.irCodes.size() - 1; i > -1; i--) {
				// Each code is deleted at url/<code>, for example .../api/ir/9.
				RequestSender.INSTANCE.sendJson(Request.Method.DELETE, null, url + "/"
								+ activity.irCodes.get(i), responseListener,
						responseListener);
				activity.irCodes.remove(i);
			}
		}
		activity.finish();
	}
}
