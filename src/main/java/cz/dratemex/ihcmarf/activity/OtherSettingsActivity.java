/*
 * Builds every row of the settings list in code in onCreate and keeps them in rows, whose order is
 * the list order. RowAdapter then hands back those same views, so each row keeps its own listener
 * and checked state. The toggle rows read their state from AppPreferences under string-resource
 * keys, except push, which asks PushRegistration. The firmware check compares the local firmware
 * with the controller's version and, if the local one is newer, uploads it behind a wait dialog
 * that onFirmwareUploaded and onRequestError both close.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.dratemex.ihcmarf.common.VersionComparator;
import cz.dratemex.ihcmarf.network.BackupManager;
import cz.dratemex.ihcmarf.network.FirmwareUpdate;
import cz.dratemex.ihcmarf.network.NotificationTokenRegistrar;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.network.RequestType;
import cz.mitalor.pushnotifications.PushCallback;
import cz.mitalor.pushnotifications.PushRegistration;

import java.util.ArrayList;
import java.util.List;

/**
 * Other settings: start-up and sync toggles, push notifications, firmware of the controller,
 * backup and restore of its data, upload of the stored devices and the license. A launch with
 * "intent_push_notif" (an update notification) opens the firmware dialog.
 */
public class OtherSettingsActivity extends BaseActivity implements PushCallback
{
	/**
	 * There is one dialog instance per activity; onCreate shows it when the launch intent asks for
	 * it.
	 */
	FragDownloadFirmwareDialog firmwareDialog = new FragDownloadFirmwareDialog();
	UpdateDataDialog dataHolder = new UpdateDataDialog();
	BackupManager firmwareUploader;
	/**
	 * List positions, item ids and view types are all indices into this list.
	 */
	private List<View> rows = new ArrayList<View>();
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_settings);
		this.firmwareUploader = new BackupManager(this);
		final ListView settingsList = (ListView)this.findViewById(R.id.settingsList);
		
		// The initial checked state comes from AppPreferences under the favouritesAfterStartKey
		// string; the listener class receives this activity and the row.
		final CheckedTextView favourites = this.addToggle(settingsList, "Favourites after start",
				AppPreferences.INSTANCE.getBoolean(this.getString(R.string.favouritesAfterStartKey)));
		favourites.setOnClickListener(new FavouritesClickListener(this, favourites));
		final CheckedTextView syncTime = this.addToggle(settingsList, "Sync time",
				AppPreferences.INSTANCE.getBoolean(this.getString(R.string.syncTime)));
		syncTime.setOnClickListener(new SyncTimeClickListener(this, syncTime));
		final CheckedTextView voiceControl = this.addToggle(settingsList, "Voice control",
				AppPreferences.INSTANCE.getBoolean(this.getString(R.string.voiceControl)));
		voiceControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The row is flipped first and its new state is then stored, so the preference
				// always matches what is shown.
				voiceControl.setChecked(!voiceControl.isChecked());
				AppPreferences.INSTANCE.putBoolean(OtherSettingsActivity.this.getString(R.string.voiceControl), Boolean.valueOf(voiceControl.isChecked()));
			}
		});
		// The push state is read from PushRegistration rather than AppPreferences.
		final CheckedTextView push = this.addToggle(settingsList, "Push notifications", PushRegistration.isRegistered(this));
		push.setOnClickListener(new PushToggleClickListener(this, push, new PushRegistration(this)));
		// Rows appear in the order they are added: four toggles, then six action rows.
		this.addItem(settingsList, "Check firmware update").setOnClickListener(new ActionClickListener(this));
		this.addItem(settingsList, "Firmware download").setOnClickListener(new DownloadUpdatesClickListener(this));
		this.addItem(settingsList, this.getString(R.string.download_backup_data)).setOnClickListener(new SceneClickListener(this));
		this.addItem(settingsList, this.getString(R.string.upload_settings)).setOnClickListener(new UploadDataClickListener(this));
		this.addItem(settingsList, "Upload devices").setOnClickListener(new AddDeviceClickListener(this));
		this.addItem(settingsList, "License").setOnClickListener(new OpenNextActivityClickListener(this));
		// The adapter is set only after all ten rows exist, because ListView reads
		// getViewTypeCount once when the adapter is set.
		settingsList.setAdapter(new RowAdapter());
		
		this.setLeftBackButton(R.string.back);
		// The extra defaults to false, so only a launch that sets it opens the dialog.
		if (this.getIntent().getBooleanExtra("intent_push_notif", false)) {
			this.firmwareDialog.show(this.getSupportFragmentManager(), "downloadUpdates");
		}
	}
	
	private CheckedTextView addToggle(final ListView list, final String label, final boolean checked) {
		// Inflating with the list as parent but not attached gives the row the list's layout
		// params; the ListView adds the row itself through the adapter.
		final CheckedTextView row = (CheckedTextView)LayoutInflater.from(this).inflate(android.R.layout.simple_list_item_checked, list, false);
		row.setText(label);
		row.setChecked(checked);
		this.rows.add(row);
		return row;
	}
	
	private TextView addItem(final ListView list, final String label) {
		final TextView row = (TextView)LayoutInflater.from(this).inflate(android.R.layout.simple_list_item_1, list, false);
		row.setText(label);
		this.rows.add(row);
		return row;
	}
	
	/**
	 * Uploads the newest downloaded firmware of the controller's type to the controller, if it is
	 * newer than the version the controller reported.
	 */
	void checkFirmwareUpdate() {
		final FirmwareUpdate firmware = new FirmwareUpdate(AppPreferences.INSTANCE.getString("FW_TYPE"));
		final String localVersion = firmware.findLocalFirmware(this);
		final String controllerVersion = AppPreferences.INSTANCE.getString("FW_VERSION");
		// Stops when no local firmware exists or compareVersions gives zero or less; an empty
		// controller version skips the comparison, so any local firmware is uploaded.
		if (localVersion == null || (!TextUtils.isEmpty(controllerVersion) && VersionComparator.compareVersions(localVersion, controllerVersion) <= 0)) {
			// The toast is filled with controllerVersion even when the stop came from missing
			// local firmware.
			Toast.makeText(this, this.getString(R.string.update_version_is_up_to_date, controllerVersion), Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog is shown before sending; onFirmwareUploaded and onRequestError are the
		// methods here that dismiss it.
		ProgressDialogManager.INSTANCE.show(R.string.waitPls, this.getSupportFragmentManager(), "waitDialog");
		RequestSender.INSTANCE.sendRaw(1, AppPreferences.INSTANCE.getString("FIRMWARE_URL"), firmware.readFirmwareBytes(this),
				new ReloadResponseListener(this), new ErrorListener(this));
	}
	
	/**
	 * Product types whose stored temperature offset is sent with them: the temperature sensors.
	 */
	boolean isSupportedFirmwareType(final String productType) {
		// Matches two exact strings, case-sensitively; null gives false.
		return "RFSTI-11B".equals(productType) || "RFSTI-11G".equals(productType);
	}
	
	/**
	 * The controller took the firmware: its data and version are loaded again.
	 */
	void onFirmwareUploaded() {
		ProgressDialogManager.INSTANCE.dismiss();
		Toast.makeText(this, R.string.upload_succesfull, Toast.LENGTH_SHORT).show();
		this.startService(new Intent(this, RequestService.class).putExtra("requestType", RequestType.install));
	}
	
	/**
	 * The error is not inspected; every failure shows the same toast.
	 */
	void onRequestError(final VolleyError error) {
		ProgressDialogManager.INSTANCE.dismiss();
		Toast.makeText(this, R.string.upload_unsuccesfull, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onTokenRegistered(final String token) {
		// Relays the token from the PushCallback to NotificationTokenRegistrar; onTokenRemoved
		// does the reverse.
		NotificationTokenRegistrar.registerToken(token);
	}
	
	@Override
	public void onTokenRemoved(final String token) {
		NotificationTokenRegistrar.unregisterToken(token);
	}
	
	@Override
	public void onClick(final View v) {
		// Only the left box is handled; clicks on the right box do nothing here.
		if (v.getId() == R.id.controlBoxLeft) {
			this.finish();
		}
	}
	
	/**
	 * Shows the rows built in onCreate; each row is its own view type, so none is reused for
	 * another.
	 */
	private class RowAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return OtherSettingsActivity.this.rows.size();
		}
		
		@Override
		public Object getItem(final int position) {
			return OtherSettingsActivity.this.rows.get(position);
		}
		
		@Override
		public long getItemId(final int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			// This is never zero here, because onCreate adds ten rows before the adapter is set.
			return OtherSettingsActivity.this.rows.size();
		}
		
		@Override
		public int getItemViewType(final int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			// convertView is ignored: with one view per type, a recycled view could only be this
			// same row.
			return OtherSettingsActivity.this.rows.get(position);
		}
	}
}
