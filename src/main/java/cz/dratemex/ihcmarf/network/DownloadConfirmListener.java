/*
 * Handles the Download button of the mobile data warning from BackupManager.downloadBackup. It
 * carries the context and fragment manager that startDownload needs.
 */
package cz.dratemex.ihcmarf.network;

import android.content.Context;
import android.content.DialogInterface;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
	final BackupManager owner;
	final Context context;
	final android.support.v4.app.FragmentManager fragmentManager;

	DownloadConfirmListener(final BackupManager owner, final Context context, final android.support.v4.app.FragmentManager fragmentManager) {
		this.owner = owner;
		this.context = context;
		this.fragmentManager = fragmentManager;
	}

	public void onClick(DialogInterface dialog, int which) {
		// The download starts before the dialog closes; startDownload shows its own progress
		// dialog.
		owner.startDownload(context, fragmentManager);
		dialog.dismiss();
	}
}
