/*
 * Closes the mobile data warning from BackupManager.downloadBackup without starting the download.
 */
package cz.dratemex.ihcmarf.network;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

	final BackupManager manager;

	DismissListener(final BackupManager manager) {
		this.manager = manager;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
