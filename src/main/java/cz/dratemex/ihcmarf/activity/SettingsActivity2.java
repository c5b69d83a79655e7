/*
 * Settings menu built from the settings string array, where tapping positions 0 to 5 opens the
 * matching settings screen. While resumed, it listens for installation and loading broadcasts: a
 * begin broadcast shows a progress dialog, and an end broadcast refreshes the HelperFragment
 * tagged "0" and dismisses the dialog. The left slot closes the screen and the right slot opens
 * help.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.config.ConfigActivity;
import cz.dratemex.ihcmarf.device_schedule.DeviceSettingsActivity;
import cz.dratemex.ihcmarf.elan.ElanActivity;
import cz.dratemex.ihcmarf.scenes.SceneActivity;

public class SettingsActivity2 extends ControlBoxActivity implements AdapterView.OnItemClickListener
{
	SettingsAdapter adapter;
	private ListView settingsList;
	private BroadcastReceiver installationBeginReceiver;
	private BroadcastReceiver installationEndReceiver;
	String[] settingsNames;
	
	public SettingsActivity2() {
		super();
		// Each receiver is created once per activity, so every registration in onResume pairs with
		// the unregister in onPause.
		this.installationBeginReceiver = new InstallationBeginReceiver(this);
		this.installationEndReceiver = new SettingsInstallationEndReceiver(this);
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_settings);
		this.settingsNames = this.getResources().getStringArray(R.array.settings);
		this.settingsList = (ListView)this.findViewById(R.id.settingsList);
		this.adapter = new SettingsAdapter(this, this);
		this.settingsList.setAdapter(this.adapter);
		this.settingsList.setOnItemClickListener(this);
		this.setLeftBackButton(R.string.back);
		this.setupHelpButton(false);
		// The push-notification flag forwards straight to OtherSettingsActivity and leaves this
		// screen underneath, so back returns here.
		if (this.getIntent().hasExtra("intent_push_notif") && this.getIntent().getBooleanExtra("intent_push_notif", false)) {
			this.startActivity(new Intent(this, OtherSettingsActivity.class).putExtra("intent_push_notif", true));
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each receiver is registered under two filters: the install actions carry the
		// package-name prefix and the loading actions do not. One unregister per receiver in
		// onPause is enough, because unregistering removes all filters registered for that
		// receiver.
		this.registerAppReceiver(this.installationBeginReceiver, new IntentFilter(this.getPackageName() + "INSTALLATION_BEGIN"));
		this.registerAppReceiver(this.installationEndReceiver, new IntentFilter(this.getPackageName() + "INSTALLATION_END"));
		this.registerAppReceiver(this.installationBeginReceiver, new IntentFilter("LOADING_BEGIN"));
		this.registerAppReceiver(this.installationEndReceiver, new IntentFilter("loadingFinished"));
		// On every return the list is refreshed and its choices and focus are cleared, so no item
		// stays highlighted after coming back from a sub-screen.
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
		this.settingsList.requestLayout();
		this.settingsList.clearChoices();
		this.settingsList.invalidateViews();
		this.settingsList.clearFocus();
	}
	
	private void registerAppReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
		// Uses the same version split as RoomMainActivity: from Android 13 the receivers are not
		// exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			this.registerReceiver(receiver, filter);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// An IllegalArgumentException, thrown when a receiver isn't registered, is ignored here.
		try {
			this.unregisterReceiver(this.installationBeginReceiver);
			this.unregisterReceiver(this.installationEndReceiver);
		}
		catch (IllegalArgumentException ex) {}
	}
	
	@Override
	public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
		// Positions map to screens as 0 ElanActivity, 1 DeviceSettingsActivity, 2
		// RoomSettingsActivity, 3 SceneActivity, 4 ConfigActivity and 5 OtherSettingsActivity; any
		// other position does nothing.
		switch (position) {
		default: {
			break;
		}
		case 0: {
			this.startActivity(new Intent(this, ElanActivity.class));
			break;
		}
		case 1: {
			this.startActivity(new Intent(this, DeviceSettingsActivity.class));
			break;
		}
		case 2: {
			this.startActivity(new Intent(this, RoomSettingsActivity.class));
			break;
		}
		case 3: {
			this.startActivity(new Intent(this, SceneActivity.class));
			break;
		}
		case 4: {
			this.startActivity(new Intent(this, ConfigActivity.class));
			break;
		}
		case 5: {
			this.startActivity(new Intent(this, OtherSettingsActivity.class));
			break;
		}
		}
	}
	
	@Override
	public void onClick(final View v) {
		this.finish();
	}
}
