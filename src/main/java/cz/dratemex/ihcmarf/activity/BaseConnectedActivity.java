/*
 * Registers a receiver for the connection broadcast in onResume and removes it in onPause, so only
 * the resumed screen reacts. Of the three states, only failure shows a toast; connected and
 * connecting are ignored.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;

/**
 * Base for screens that need the controller. While resumed it listens for
 * <pkg>ELAN_CONNECTION_CHANGED and tells the user when the connection fails.
 */
public abstract class BaseConnectedActivity extends BaseActivity
{
	private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// A missing extra gives null, which matches no state, so nothing is shown.
			final ConnectionStateEvent event = (ConnectionStateEvent)intent.getSerializableExtra("CONNECTION_STATE");
			if (event == ConnectionStateEvent.CONNECTION_EVENT_FAILURE) {
				Toast.makeText(BaseConnectedActivity.this, R.string.elan_connection_failure, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only this app sends the broadcast, so the receiver is not exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// The action is the package name followed by the suffix, the same string that
			// ConnectionCheckTask sends.
			this.registerReceiver(this.connectionReceiver, new IntentFilter(this.getPackageName() + "ELAN_CONNECTION_CHANGED"), Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			this.registerReceiver(this.connectionReceiver, new IntentFilter(this.getPackageName() + "ELAN_CONNECTION_CHANGED"));
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Must stay paired with the registration in onResume; broadcasts sent while the screen is
		// paused are not delivered here.
		this.unregisterReceiver(this.connectionReceiver);
	}
	
	/**
	 * The right box saves the scene being added.
	 */
	protected void showAddControls() {
		this.setupAddButton();
	}
	
	/**
	 * The right box saves the configured device.
	 */
	protected void showConfigControls() {
		this.setupSaveButton();
	}
}
