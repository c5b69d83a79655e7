/*
 * Room screen that hosts the FragDevices fragment from its layout. Each resume asks RequestService
 * for device states, and a non-null Room delivered through the model callback is selected in that
 * fragment.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.dispatch.ModelCallback;
import cz.dratemex.ihcmarf.model.Room;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.network.RequestType;

public class RoomActivity extends BaseConnectedActivity implements ModelCallback
{
	private FragDevices devicesFragment;
	
	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(R.layout.activity_room);
		this.devicesFragment = (FragDevices)this.getSupportFragmentManager().findFragmentById(R.id.fragDevices);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		this.startService(new Intent(this, RequestService.class).putExtra("requestType", RequestType.states));
	}
	
	@Override
	public void onModelLoaded(final Room room) {
		// A null room is ignored, which leaves the current selection unchanged.
		if (room != null) {
			this.devicesFragment.selectRoom(room);
		}
	}
	
	@Override
	public void onClick(final View v) {
		// The left slot goes back. The right slot opens settings and finishes this screen, so back
		// from settings does not return here.
		switch (v.getId()) {
		default: {
			break;
		}
		case R.id.controlBoxLeft: {
			this.onBackPressed();
			break;
		}
		case R.id.controlBoxRight: {
			this.startActivity(new Intent(this, SettingsActivity2.class));
			this.finish();
			break;
		}
		}
	}
}
