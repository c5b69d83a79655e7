/*
 * Registered by SettingsActivity2 for the installation-end and loading-finished broadcasts. It
 * logs the event, re-runs the loader of the HelperFragment tagged "0" when that fragment is
 * present, and dismisses the shared progress dialog.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.mitalor.log.Logger;

class SettingsInstallationEndReceiver extends BroadcastReceiver
{
	final SettingsActivity2 activity;
	
	SettingsInstallationEndReceiver(final SettingsActivity2 settingsActivity) {
		super();
		this.activity = settingsActivity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		Logger.debug(this.getClass(), "Installation End");
		if (this.activity.getSupportFragmentManager().findFragmentByTag("0") != null) {
			((HelperFragment)this.activity.getSupportFragmentManager().findFragmentByTag("0")).initLoader();
		}
		ProgressDialogManager.INSTANCE.dismiss();
	}
}
