/*
 * Screen for an IR-controlled device that either teaches the controller new IR codes (config mode)
 * or sends stored actions to the device. onCreate loads the device's stored actionsInfo and lights
 * up those of the four fixed keys that already have an entry. In config mode a key press starts
 * learnIrCode, whose listener updates learnedActions and actionsInfo, and the right control saves
 * everything through saveDevice. Leaving without saving goes through confirmDiscard, which deletes
 * the codes learned so far. The helper listener classes in this package read and change irCodes,
 * actionNames, ledIndex and progressDialog directly.
 */
package cz.dratemex.ihcmarf.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceType;
import cz.dratemex.ihcmarf.model.Parameter;
import cz.dratemex.ihcmarf.model.RemoteKey;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.remote.ClimatizationFragment;
import cz.dratemex.ihcmarf.view.DevicePagerAdapter;
import cz.dratemex.ihcmarf.view.VerticalViewPager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IrControllerActivity extends BaseConnectedActivity implements View.OnClickListener, Response.ErrorListener,
Response.Listener<JSONObject> {

	/**
	 * Maps an action name to the entry IrCodeResponseListener built for a code learned on this
	 * screen.
	 */
	public JSONObject learnedActions = new JSONObject();
	/**
	 * Maps an action name to its IR entry for every action known for the device. It is parsed from
	 * device.actionsInfo and extended with learned codes; highlightKey checks it and saveDevice
	 * sends it.
	 */
	public JSONObject actionsInfo;
	private Device device;
	ArrayList<String> actionNames = new ArrayList<String>();
	/**
	 * Codes returned by the controller during this session, kept so a discard can delete them from
	 * the controller.
	 */
	ArrayList irCodes = new ArrayList();
	private ArrayList storedActions = new ArrayList();
	ProgressDialog progressDialog;
	private VerticalViewPager pager;
	private DevicePagerAdapter pagerAdapter;
	/**
	 * The four fixed keys, checked when the screen opens and again after each learned code.
	 */
	private String[] keyNames = {RemoteKey.power_off.toString(), RemoteKey.mute.toString(),
		RemoteKey.exit.toString(), RemoteKey.info.toString()};
	/**
	 * RemoteKey values that have an entry in actionsInfo; outside config mode, only these keys
	 * send a value.
	 */
	private List enabledKeys = new ArrayList();
	/**
	 * LED index stored with each learned code and written into every entry that has one by
	 * saveDevice; it is 1 unless the "led" extra says otherwise.
	 */
	int ledIndex;
	private boolean configMode;
	/**
	 * Only saveDevice registers this receiver, which is why onPause has to cope with it not being
	 * registered.
	 */
	private BroadcastReceiver loadingReceiver = new IrDeviceSavedReceiver(this);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		configMode = true;

		device = (Device) getIntent().getSerializableExtra("device");
		// When the "config" extra is missing, the screen opens in config mode.
		configMode = getIntent().getBooleanExtra("config", true);
		ledIndex = 1;
		if (getIntent().hasExtra("led")) {
			ledIndex = getIntent().getIntExtra("led", 1);
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.setTitle(R.string.waitPls);
		progressDialog.setCancelable(true);

		setContentView(R.layout.activity_ir_controller);
		pager = (VerticalViewPager) findViewById(R.id.irPager);
		pagerAdapter = new DevicePagerAdapter(getSupportFragmentManager(), device, configMode);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new ModeTabListener(this));

		findViewById(R.id.onOffBtn).setOnClickListener(this);
		findViewById(R.id.muteBtn).setOnClickListener(this);
		findViewById(R.id.exitBtn).setOnClickListener(this);
		findViewById(R.id.infoBtn).setOnClickListener(this);

		// Climatization devices hide the pager and show ClimatizationFragment in its place.
		if (device.type == DeviceType.climatization) {
			showClimatizationPanel();
		}

		if (configMode) {
			try {
				String url = device.key + "/api/ir";

				// A device with no stored info starts from an empty object. Text that is not valid
				// JSON throws a JSONException, which is only printed.
				if (device.actionsInfo == null) {
					actionsInfo = new JSONObject();
				} else {
					actionsInfo = new JSONObject(device.actionsInfo);
				}
				// Replacing null actions with an empty array lets the loop below run zero times
				// instead of failing.
				if (device.actions == null) {
					device.actions = new Parameter[0];
				}
				for (int i = 0; i < device.actions.length; i++) {
					if (actionsInfo.has(device.actions[i].name)) {
						storedActions.add(actionsInfo.getJSONObject(device.actions[i].name));
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			showConfigControls();
		} else {
			try {
				if (device.actionsInfo == null) {
					actionsInfo = new JSONObject();
				} else {
					actionsInfo = new JSONObject(device.actionsInfo);
				}
				if (device.actions == null) {
					device.actions = new Parameter[0];
				}
				for (int i = 0; i < device.actions.length; i++) {
					if (actionsInfo.has(device.actions[i].name)) {
						storedActions.add(actionsInfo.getJSONObject(device.actions[i].name));
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// The set is cleared before highlighting, so it holds only keys found in the stored
		// actionsInfo.
		enabledKeys.clear();
		for (int i = 0; i < keyNames.length; i++) {

			highlightKey(keyNames[i]);
		}
		setLeftButtonText(R.string.back);
	}

	/**
	 * Applies the highlighting again after a code is learned. Keys are only ever switched on here,
	 * never back off.
	 */
	public void showAllKeys() {
		for (int i = 0; i < keyNames.length; i++) {

			highlightKey(keyNames[i]);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// unregisterReceiver throws IllegalArgumentException when the receiver was never
		// registered, that is, when saveDevice was not called; that case is ignored.
		try {
			unregisterReceiver(loadingReceiver);
		} catch (IllegalArgumentException e) {

		}
	}

	private void showClimatizationPanel() {

		findViewById(R.id.viewPagerContent).setVisibility(View.GONE);
		findViewById(R.id.climContent).setVisibility(View.VISIBLE);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.climContent,
				ClimatizationFragment.newInstance(device, configMode));
		ft.commit();
	}

	@Override
	public void onClick(View view) {
		try {
			// In config mode the keys learn codes, and the right control saves only after both the
			// name check and the device check pass.
			if (configMode) {
				switch (view.getId()) {
					case R.id.controlBoxLeft: {
						confirmDiscard();
					}
					break;
					case R.id.controlBoxRight: {
						if (hasValidName() && isDeviceComplete()) {
							saveDevice();
						}
					}
					break;
					case R.id.onOffBtn: {
						learnIrCode(RemoteKey.power_off.toString(), getSupportFragmentManager());
					}
					break;
					case R.id.muteBtn: {
						learnIrCode(RemoteKey.mute.toString(), getSupportFragmentManager());
					}
					break;
					case R.id.exitBtn: {
						learnIrCode(RemoteKey.exit.toString(), getSupportFragmentManager());
					}
					break;
					case R.id.infoBtn: {
						learnIrCode(RemoteKey.info.toString(), getSupportFragmentManager());
					}
					break;
				}
			} else {
				// Outside config mode, a key sends its action to the device by serverId only when
				// it has a stored entry; the right control does nothing.
				switch (view.getId()) {
					case R.id.controlBoxLeft: {
						finish();
					}
					break;
					case R.id.onOffBtn: {
						if (enabledKeys.contains(RemoteKey.power_off)) {
							RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.power_off.toString());
						}
					}
					break;
					case R.id.muteBtn: {
						if (enabledKeys.contains(RemoteKey.mute)) {
							RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.mute.toString());
						}
					}
					break;
					case R.id.exitBtn: {
						if (enabledKeys.contains(RemoteKey.exit)) {
							RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.exit.toString());
						}
					}
					break;
					case R.id.infoBtn: {
						if (enabledKeys.contains(RemoteKey.info)) {
							RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.info.toString());
						}
					}
					break;
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void learnIrCode(String actionName, FragmentManager fragmentManager) {
		progressDialog.setMessage(getString(R.string.wait_for_ir));
		progressDialog.show();
		String url = "http://" + device.key + "/api/ir";
		JSONObject codeEntry = new JSONObject();
		JSONObject actionsOut = new JSONObject();
		JSONArray codesArray = new JSONArray();
		RequestSender.INSTANCE.sendJsonWithTimeout(Request.Method.POST, codeEntry,
				url,
				new IrCodeResponseListener(this, codesArray, codeEntry, actionsOut, actionName, fragmentManager),
				new IrCodeErrorListener(this));
	}

	/**
	 * Error path of the save POST sent by saveDevice: it closes the dialog saveDevice opened
	 * through ProgressDialogManager and reports that the device could not be added.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		ProgressDialogManager.INSTANCE.dismiss();
		Toast.makeText(this, R.string.cannotAddDevice, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResponse(JSONObject jsonObject) {

	}

	/**
	 * In config mode, back asks for confirmation through confirmDiscard; otherwise it just closes
	 * the screen.
	 */
	@Override
	public void onBackPressed() {
		if (configMode) {
			if (learnedActions == null) {
				finish();
			} else {
				confirmDiscard();
			}
		} else {
			finish();
		}
	}

	/**
	 * The yes button hands the /api/ir base URL to ConfirmExitListener, which deletes each learned
	 * code and finishes; the no button only closes the dialog.
	 */
	public void confirmDiscard() {
		String url = "http://" + device.key + "/api/ir";
		if (configMode) {
			new AlertDialog.Builder(this).setMessage(R.string.no_save_ir).setNegativeButton(android.R.string.no, null).setPositiveButton(android.R.string.yes,
					new ConfirmExitListener(this, url, null)).create().show();
		}
	}

	/**
	 * Returns true when the label is non-empty and no device with a different serverId already
	 * uses it, ignoring case. For example, "TV" is rejected if another device is labelled "tv",
	 * but the device's own stored record is skipped. Each failure shows its own toast.
	 */
	private boolean hasValidName() {
		boolean ret = false;
		if (!TextUtils.isEmpty(device.label)) {
			ret = true;
			Device[] devices = DeviceProvider.getAll(Application.getAppContentResolver());
			for (Device device2 : devices) {
				if (device2.label.equalsIgnoreCase(device.label) && !device2.serverId.equals(device.serverId)) {
					ret = false;
					Toast.makeText(this, R.string.nameExist, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		} else {
			Toast.makeText(this, R.string.deviceErrorName, Toast.LENGTH_SHORT).show();
		}

		return ret;

	}

	/**
	 * Checks that a controller key and a device type are set, and reports only the first one that
	 * is missing.
	 */
	private boolean isDeviceComplete() {
		boolean valid = false;
		if (device.key == null) {
			Toast.makeText(this, R.string.pleaseSelectElan, Toast.LENGTH_SHORT).show();
		} else if (device.type == null) {
			Toast.makeText(this, R.string.device_error_no_device_type, Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}

	public void saveDevice() {
		ProgressDialogManager.INSTANCE.show(R.string.addDeviceDialog, getSupportFragmentManager(),
				"waitDialog");
		registerReceiver(loadingReceiver, new IntentFilter("loadingFinished"));
		progressDialog.dismiss();
		if (learnedActions != null) {
			JSONObject jsonDevice = new JSONObject();
			JSONObject jsonDeviceType = new JSONObject();
			JSONObject jsonIrInfo = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			try {
				jsonDeviceType.put("type", device.type.getLabel());
				jsonDeviceType.put("product type", device.productType);
				jsonDeviceType.put("label", device.label);
				jsonIrInfo.put("product", device.irProduct);
				jsonIrInfo.put("vendor", device.irVendor);
				jsonIrInfo.put("description", device.irDescription);
				jsonDevice.put("id", device.serverId);
				jsonDevice.put("device info", jsonDeviceType);
				jsonDevice.put("IR product info", jsonIrInfo);
				jsonDevice.put("primary actions", device.primaryActions);
				try {
					// A secondaryActions value of "[]" or null is sent as an empty JSON array; any
					// other value is sent as it stands.
					if (device.secondaryActions.equals("[]")) {
						jsonDevice.put("secondary actions", jsonArray);
					} else {
						jsonDevice.put("secondary actions", device.secondaryActions);
					}
				} catch (NullPointerException e) {
					jsonDevice.put("secondary actions", jsonArray);
				}
				// Every action that has an IR LED gets the currently selected one
				if (actionsInfo.length() > 0) {
					try {
						Iterator<String> iter = actionsInfo.keys();
						while (iter.hasNext()) {
							String key = iter.next();

							// Entries without an "ir LED" key are left as they are.
							if (actionsInfo.getJSONObject(key).has("ir LED")) {
								actionsInfo.getJSONObject(key).remove("ir LED");
								actionsInfo.getJSONObject(key).put("ir LED", ledIndex);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				jsonDevice.put("actions info", actionsInfo);
				String url = "http://" + device.key + "/api/devices";
				// A successful save reaches the empty onResponse; only the error path does
				// anything in this class.
				RequestSender.INSTANCE.sendJson(Request.Method.POST, jsonDevice, url, this, this);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * For a key name that has an entry in actionsInfo, adds the key to enabledKeys and switches
	 * its button to the active background and icon, or to white text for exit. Names without an
	 * entry change nothing.
	 */
	public void highlightKey(String str) {
		if (actionsInfo.has(str)) {
			enabledKeys.add(RemoteKey.fromString(str));
			switch (RemoteKey.fromString(str)) {
				case power_off: {
					findViewById(R.id.onOffBtn).setBackgroundResource(R.drawable.tlacitko_horni);
					ImageView img = (ImageView) findViewById(R.id.onOffImg);
					img.setImageResource(R.drawable.on_off);
				}
				break;
				case mute: {
					findViewById(R.id.muteBtn).setBackgroundResource(R.drawable.tlacitko_horni);
					ImageView img = (ImageView) findViewById(R.id.muteImg);
					img.setImageResource(R.drawable.mute);
				}
				break;
				case exit: {
					findViewById(R.id.exitBtn).setBackgroundResource(R.drawable.tlacitko_horni);
					TextView t = (TextView) findViewById(R.id.exitTxt);
					t.setTextColor(Color.WHITE);
				}
				break;
				case info: {
					findViewById(R.id.infoBtn).setBackgroundResource(R.drawable.tlacitko_horni);
					ImageView img = (ImageView) findViewById(R.id.infoImg);
					img.setImageResource(R.drawable.info);
				}
				break;
			}
		}
	}
}
