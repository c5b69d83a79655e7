/*
 * Receiver that SettingsActivity2 registers in onResume for the installation-begin and
 * loading-begin actions. Each broadcast is logged and shows the shared progress dialog with the
 * downloading-new-data message, under the fragment tag "wait".
 */
package cz.dratemex.ihcmarf.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.mitalor.log.Logger;

class InstallationBeginReceiver extends BroadcastReceiver
{
	final SettingsActivity2 activity;
	
	InstallationBeginReceiver(final SettingsActivity2 settingsActivity) {
		super();
		this.activity = settingsActivity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		Logger.debug(this.getClass(), "Installation Begin");
		// The matching dismiss is done by SettingsInstallationEndReceiver.
		ProgressDialogManager.INSTANCE.show(R.string.downloadingNewData, this.activity.getSupportFragmentManager(), "wait", false);
	}
}
