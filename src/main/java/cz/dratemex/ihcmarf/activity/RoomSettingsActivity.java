/*
 * Room settings screen that places a new RoomEditFragment in the roomSettings container and uses
 * the left slot as back, which first unwinds the fragment back stack.
 */
package cz.dratemex.ihcmarf.activity;

import android.os.Bundle;
import android.view.View;

import cz.dratemex.ihc_marfpromo.R;

public class RoomSettingsActivity extends BaseConnectedActivity
{
	@Override
	protected void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(R.layout.activity_room_settings);
		// A new fragment is committed on every onCreate, recreation included.
		final RoomEditFragment nf = RoomEditFragment.newInstance();
		final android.support.v4.app.FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.roomSettings, nf);
		ft.commit();
		this.setLeftBackButton(R.string.back);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		default: {
			break;
		}
		case R.id.controlBoxLeft: {
			// The activity finishes only when getBackStackEntryCount() returns 0.
			if (this.getSupportFragmentManager().getBackStackEntryCount() != 0) {
				this.getSupportFragmentManager().popBackStack();
			}
			else {
				this.finish();
			}
			break;
		}
		}
	}
}
