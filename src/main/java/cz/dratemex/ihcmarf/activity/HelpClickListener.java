/*
 * Set by setupHelpButton on a help slot; every click opens the manual through the shared
 * ManualOpener for the owning activity.
 */
package cz.dratemex.ihcmarf.activity;

import android.view.View;

import cz.dratemex.ihcmarf.common.ManualOpener;

class HelpClickListener implements View.OnClickListener
{
	final ControlBoxActivity activity;
	
	HelpClickListener(final ControlBoxActivity controlBoxActivity) {
		super();
		this.activity = controlBoxActivity;
	}
	
	@Override
	public void onClick(final View v) {
		ManualOpener.INSTANCE.openManual(this.activity);
	}
}
