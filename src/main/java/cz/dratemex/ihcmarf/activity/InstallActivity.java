/*
 * Shows a spinner with a line of text until the install ends. While the screen is resumed it
 * listens for the end broadcast, whose receiver sets the install state to 0 and finishes. Each
 * resume also checks the stored state, so the screen closes at once when the install is already
 * over.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.AppPreferences;

/**
 * Shown while the controller's data is being installed. It closes on <pkg>INSTALLATION_END, and
 * at once when the install state says the install has already ended.
 */
public class InstallActivity extends FragmentActivity
{
	private BroadcastReceiver installEndReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			AppPreferences.INSTANCE.putInt(IntentKeys.INSTALL_STATE, 0);
			InstallActivity.this.finish();
		}
	};
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is built in code: a vertical, centered LinearLayout holding the spinner above
		// the text.
		final LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(this));
		final TextView text = new TextView(this);
		text.setText(R.string.downloadingNewData);
		layout.addView(text);
		this.setContentView(layout);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only this app sends the broadcast, so the receiver is not exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(this.installEndReceiver, new IntentFilter(this.getPackageName() + "INSTALLATION_END"), Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			this.registerReceiver(this.installEndReceiver, new IntentFilter(this.getPackageName() + "INSTALLATION_END"));
		}
		// Because the receiver is registered before this check, an end broadcast sent after the
		// check still finishes the screen; any state other than 1, such as 0, finishes it at once.
		if (AppPreferences.INSTANCE.getInt(IntentKeys.INSTALL_STATE) != 1) {
			this.finish();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(this.installEndReceiver);
	}
}
