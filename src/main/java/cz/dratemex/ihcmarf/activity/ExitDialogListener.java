/*
 * Positive-button handler for RoomMainActivity's sign-out confirmation; any click it receives
 * finishes that activity without looking at which.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener
{
	final RoomMainActivity activity;
	
	ExitDialogListener(final RoomMainActivity roomActivity) {
		super();
		this.activity = roomActivity;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		this.activity.finish();
	}
}
