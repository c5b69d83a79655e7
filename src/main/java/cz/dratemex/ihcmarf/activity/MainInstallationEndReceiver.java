/*
 * Installation-end receiver bound to SettingsActivity: it logs the event, calls initLoader on the
 * result of the lookup with "0" when that result is non-null, and then dismisses the shared
 * progress dialog.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.mitalor.log.Logger;

class MainInstallationEndReceiver extends BroadcastReceiver
{
	final SettingsActivity activity;
	
	MainInstallationEndReceiver(final SettingsActivity settingsActivity) {
		super();
		this.activity = settingsActivity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		Logger.debug(this.getClass(), "Installation End");
		// The lookup runs twice, once for the null test and once for the HelperFragment cast.
		if (this.activity.f().a("0") != null) {
			((HelperFragment)this.activity.f().a("0")).initLoader();
		}
		ProgressDialogManager.INSTANCE.dismiss();
	}
}
