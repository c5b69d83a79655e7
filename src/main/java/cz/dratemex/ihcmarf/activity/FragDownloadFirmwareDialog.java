package cz.dratemex.ihcmarf.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.FirmwareUpdate;
import cz.dratemex.ihcmarf.network.FirmwareUpdateListener;
import cz.dratemex.ihcmarf.network.FirmwareUpdateManager;

/**
 * A dialog fragment that is used for displaying information about the current
 * firmware versions and downloading firmware updates.
 */
public class FragDownloadFirmwareDialog extends DialogFragment implements FirmwareUpdateListener {

	/**
	 * Static, so it is shared by all instances and outlives a single dialog. Once filled, later
	 * dialogs bind from it without a new check. Null means no result has arrived yet.
	 */
	private static FirmwareUpdate[] firmwareComponents;

	ProgressBar progressBar;
	@InjectView(R.id.iv_download)
	ImageView iv_donwload;
	
	@InjectView(R.id.iv_delete)
	ImageView iv_delete;
	
	@InjectView(R.id.tv_downloadedVersion)
	TextView tv_localVersion;
	
	@InjectView(R.id.tv_downloadedVersionLabel)
	TextView tv_localVersionLabel;
	
	@InjectView(R.id.tv_serverVersion)
	TextView tv_serverVersion;
	
	@InjectView(R.id.tv_component)
	TextView tv_component;
	
	@InjectView(R.id.ll_localVersion)
	LinearLayout ll_localVersion;
	
	@InjectView(R.id.ll_serverVersion)
	LinearLayout ll_serverVersion;

	/**
	 * Set to true only when a component has no server version; nothing here sets it back to false.
	 */
	boolean hasMissingVersion = false;

	public FragDownloadFirmwareDialog() {
	}
	
	/**
	 * Runs a check of all firmware updates for available updates.
	 */
	public void requestFirmwareInfo(){
		// Always starts a check, unlike onCreate(), which skips it when results are cached.
		FirmwareUpdateManager.checkForUpdates(this, Application.getInstance());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// if it's initialized, we don't have to call for new updates.
		if(firmwareComponents == null){
			FirmwareUpdateManager.checkForUpdates(this, Application.getInstance());
		}
	}

	/**
	 * Initialize the looks and behavior of the dialog. After the dialog is
	 * created and initialized, set the dialog title and listeners.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), getTheme());
		// Dialog will not be dismissed on tap-outside.
		dialog.setCanceledOnTouchOutside(false);
		// Allow dismissing the dialog (i.e cancel) with the return key.
		dialog.setCancelable(true);
		dialog.setTitle("Firmware download");
		dialog.setOnDismissListener(this);

		return dialog;
	}

	/**
	 * Set the dialog_layout for the fragment. Bind the progressBar of the
	 * fragment to a member variable.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.download_firmware_dialog, container, false);
		progressBar = (ProgressBar) view.findViewById(R.id.update_progressBar);
	
		
		// Cached results are bound at once. Otherwise the progress bar stays visible until
		// onFirmwareUpdates.
		if(firmwareComponents != null){
			bindComponents(view, firmwareComponents);
			progressBar.setVisibility(View.GONE);
		}

		return view;
	}
	
	/**
	 * Binds the corresponding data to each view. 
	 * We have to make sure to bind the correct FirmwareUpdate object to the corresponding view
	 * @param firmwareUpdates
	 */
	private void bindComponents(View view, FirmwareUpdate[] firmwareUpdates){
		// A null view does nothing. Null entries are skipped, and component names other than the
		// two listed are not shown.
		if(view != null){
			
			for(FirmwareUpdate firmwareUpdate: firmwareUpdates){
				if(firmwareUpdate != null){
					switch (firmwareUpdate.getComponentName()) {
					case "ELAN-RF":
						bindComponent(firmwareUpdate, view.findViewById(R.id.update_elanRF));	
						break;

					case "ELAN-RF-WI":
						bindComponent(firmwareUpdate, view.findViewById(R.id.update_elanRFWifi));
						break;
					}
				}
			}
		}
	}
	
	
	/**
	 * Binds the data of the specified {@link FirmwareUpdate} to the correct views in the dialog.
	 * @param firmwareDataObject
	 * @param mainView
	 */
	private void bindComponent(FirmwareUpdate firmwareDataObject, View mainView) {
		// Rebinds the injected fields to this component's subview, so after the loop they point at
		// the last bound component. The click listeners capture their own component.
		ButterKnife.inject(this, mainView);

		tv_component.setText(" " + firmwareDataObject.getComponentName());
		tv_serverVersion.setText(" " + firmwareDataObject.getVersion());
				
		// Check if the firmware file is stored locally and compare it with the firmware file stored on the server.
		String localFirmwareVersion = firmwareDataObject.findLocalFirmware(getActivity());
		if(localFirmwareVersion != null){
			// There is a firmware file stored locally.
			tv_localVersion.setText(localFirmwareVersion);
			tv_localVersionLabel.setVisibility(View.VISIBLE);
			iv_delete.setVisibility(View.GONE);
			
			// A null server version never equals the local one, so that case falls through to the
			// check below.
			if(localFirmwareVersion.equals(firmwareDataObject.getVersion())){
				// There is already a newest firmware downloaded => we hide the download button and the labels. We show a "is up to date" text.
				iv_donwload.setVisibility(View.GONE);
				tv_localVersionLabel.setVisibility(View.GONE);
				ll_serverVersion.setVisibility(View.GONE);

				tv_localVersion.setText(getString(R.string.update_version_is_up_to_date, localFirmwareVersion));
				iv_delete.setVisibility(View.VISIBLE);
				
			}
			ll_localVersion.setVisibility(View.VISIBLE);
			
		} else {
			// We hide the local firmware labels
			ll_localVersion.setVisibility(View.GONE);
			ll_serverVersion.setVisibility(View.VISIBLE);
			iv_donwload.setVisibility(View.VISIBLE);
			iv_delete.setVisibility(View.GONE);
		}
		
		// This runs after the local-file branch and overrides its visibility choices.
		if(firmwareDataObject.getVersion() == null){
			// No server version: we hide the download button and the server version labels and show the delete button.
			ll_serverVersion.setVisibility(View.GONE);
			iv_donwload.setVisibility(View.GONE);
			iv_delete.setVisibility(View.VISIBLE);
			hasMissingVersion = true;
		}

		iv_donwload.setOnClickListener(new FirmwareButtonClickListener(this, firmwareDataObject));
		iv_delete.setOnClickListener(new FirmwareDownloadClickListener(this, firmwareDataObject, mainView));
		
		firmwareDataObject.setDialog(this);
			
		mainView.setVisibility(View.VISIBLE);

	}


	@Override
	public void onFirmwareUpdates(FirmwareUpdate[] firmwareUpdates) {
		
		// Stored before any view work, so a dialog created later can bind from the cache.
		firmwareComponents = firmwareUpdates;
				
		if(progressBar != null){
			progressBar.setVisibility(View.GONE);
		}

		// If the view is already created, we use the firmware data to setup the view.
		if(getView() != null){
			bindComponents(getView(), firmwareComponents);	
		}
		
	}
	
	/**
	 * Binds all firmware components to the dialog's view again.
	 */
	public void refreshComponents(){
		// Does nothing while the view is not created.
		bindComponents(getView(), firmwareComponents);	
	}

}
