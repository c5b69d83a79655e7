/*
 * Screen for adding or editing a heat source, with a name field, a controller (shown as ip:port),
 * a device and a checked list of areas. An existing source is loaded when the "sourceId" extra is
 * present. Areas come from a CursorLoader that only runs once a controller is known. Each load
 * passes through onAreasLoaded, which rebuilds the areas list and the areaChecked map and
 * re-checks the source's saved areas. Save runs validateSource and then saveSource, which POSTs
 * JSON, shows a wait dialog and waits for the "loadingFinished" broadcast to close the screen. A
 * request error instead dismisses the dialog and shows a toast.
 */
package cz.dratemex.ihcmarf.heating;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.CursorLoader;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.activity.BaseConnectedActivity;
import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceInfo;
import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.provider.ElanTable;
import cz.dratemex.ihcmarf.provider.HeatSourceTable;
import cz.dratemex.ihcmarf.view.ItemPickerDialogFragment;
import cz.mitalor.log.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeatSourceActivity extends BaseConnectedActivity
		implements LoaderManager.LoaderCallbacks, Response.Listener, Response.ErrorListener, DataRequester {
	/**
	 * A successful POST is only logged. Closing the screen is left to FinishOnLoadReceiver.
	 */
	@Override
	public void onResponse(Object response) {
		logResponse((JSONObject) response);
	}

	/**
	 * The loader callbacks are declared raw, so the result is cast to the cursor from
	 * onCreateLoader.
	 */
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onAreasLoaded(loader, (Cursor) data);
	}

	private ExpandableListView areaList;
	AreaListAdapter adapter;
	private List<Device> areas = new ArrayList<>();

	/** Heating source to add or edit */
	DeviceInfo source;
	/**
	 * Maps area serverId to a Boolean checked flag, in cursor order (name ascending). It is read
	 * by the adapter and by saveSource, and written by AreaCheckClickListener and onAreasLoaded.
	 */
	LinkedHashMap areaChecked;

	private EditText nameEdit;
	private TextView elanText;
	/**
	 * Null until a controller is known. It gates both onCreateLoader and
	 * DevicePickerClickListener.
	 */
	String elanIp = null;
	TextView deviceText;
	Device device;
	/**
	 * Registered only by saveSource and unregistered in onPause, so a broadcast closes the screen
	 * only while a save is pending.
	 */
	private BroadcastReceiver finishReceiver = new FinishOnLoadReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heat_source);
		LayoutInflater inflater = LayoutInflater.from(this);
		areaList = (ExpandableListView) findViewById(R.id.list);
		View header = inflater.inflate(R.layout.heat_source_add_header, areaList, false);
		View footer = inflater.inflate(R.layout.heat_cool_area_add_footer, areaList, false);
		areaList.addHeaderView(header);
		areaList.addFooterView(footer);
		// Setup the header
		setHeader(header);
		// Setup the footer
		footer.findViewById(R.id.save).setOnClickListener(this);
		// Runs after setHeader because it writes into nameEdit, elanText and deviceText, which
		// setHeader assigns. An existing source keeps its controller address in iconName and its
		// device serverId in description.
		if (getIntent().hasExtra("sourceId")) {
			source = HeatSourceTable.getByServerId(getIntent().getStringExtra("sourceId"));

			nameEdit.setText(source.name);

			elanText.setText(source.iconName);
			elanIp = source.iconName;
			device = DeviceProvider.getByServerId(source.description);
			deviceText.setText(device.label);


		} else {
			source = new DeviceInfo();
		}
		// Created before the adapter, which reads it in getChildView, and before onResume starts
		// the loader that fills it.
		areaChecked = new LinkedHashMap<>();
		adapter = new AreaListAdapter(this, this, areas);
		areaList.setAdapter(adapter);


		setLeftButtonText(R.string.back);


	}

	public void setHeader(View header) {
		nameEdit = (EditText) header.findViewById(R.id.name);

		nameEdit.addTextChangedListener(new HeatSourceNameWatcher(this));

		elanText = (TextView) header.findViewById(R.id.elan);
		deviceText = (TextView) header.findViewById(R.id.selectDeviceText);

		deviceText.setText(device == null ? null : device.label);
		HeatSourcePickerFragment hsp = new HeatSourcePickerFragment();
		hsp.setListener(new DevicePickedListener(this));
		header.findViewById(R.id.selectDevice).setOnClickListener(new DevicePickerClickListener(this, hsp));

		elanText.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// initLoader reuses an existing loader 0 and redelivers its last cursor. That is why
		// loadAreas rewinds the cursor when it finishes.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onPause() {
		super.onPause();
		ProgressDialogManager.INSTANCE.dismiss();
		// unregisterReceiver throws IllegalArgumentException when no save registered the receiver
		// during this visit.
		try {
			unregisterReceiver(finishReceiver);
		} catch (IllegalArgumentException illeg) {
			// Receiver not registered, ok we can continue
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.save: {
			if (!validateSource()) break;
			saveSource();

		}
			break;


		case R.id.controlBoxLeft: {

			finish();
		}
			break;


		case R.id.elan: {
			String[] elanList = null;

			// Builds one "ip:port" label per rf controller from getSelectedByType. The chosen
			// label comes back through executeWithValue as DataType.elanList.
			List<Elan> elanData = ElanTable.getSelectedByType("rf");
			elanList = new String[elanData.size()];
			for (int a = 0; a < elanData.size(); a++) {
				elanList[a] = elanData.get(a).ip + ":" + elanData.get(a).port;
			}


			ItemPickerDialogFragment picker = ItemPickerDialogFragment.newInstance(elanList, DataType.elanList);
			picker.setSelectionListener(this);
			picker.show(getSupportFragmentManager(), "picker");

		}
			break;


		}

	}

	/**
	 * Checks run in a fixed order and stop at the first failure with a toast: device, name,
	 * duplicate name, controller, at least one checked area, then at least one device with a
	 * temperature sensor. A name matching another source case-insensitively counts as a duplicate
	 * only when that source's unit differs, so an edited source does not clash with itself.
	 */
	public boolean validateSource() {
		if (device == null) {
			Toast.makeText(this, R.string.heat_source_failed_no_device, Toast.LENGTH_SHORT).show();

			return false;
		} else if (source.name == null) {
			Toast.makeText(this, R.string.heat_source_failed_no_name, Toast.LENGTH_SHORT).show();

			return false;
		}
		if (source.name.length() > 0) {
			List<DeviceInfo> existingSources = HeatSourceTable.getAll();
			for (DeviceInfo dev : existingSources) {
				if (dev.name.equalsIgnoreCase(source.name) && !dev.unit.equals(source.unit)) {
					Toast.makeText(this, R.string.nameExist, Toast.LENGTH_SHORT).show();

					return false;
				}
			}

		}
		if (source.iconName == null) {
			Toast.makeText(this, R.string.pleaseSelectElan, Toast.LENGTH_SHORT).show();

			return false;
		} else {
			// ORs every flag. An empty map, for example when no areas were loaded for the
			// controller, leaves it false and fails validation.
			boolean atLeastOneChecked = false;
			for (Object o : areaChecked.values()) {
				atLeastOneChecked |= ((Boolean) o);
			}
			if (!atLeastOneChecked) {
				Toast.makeText(this, R.string.heat_source_failed_no_area, Toast.LENGTH_SHORT).show();

				return false;
			}
			if (DeviceProvider.countWithTemperatureSensor() == 0) {
				Toast.makeText(this, R.string.add_heat_source_error, Toast.LENGTH_SHORT).show();

				return false;
			}
		}
		return true;
	}

	/**
	 * Shows the wait dialog and registers the receiver before sending, so a "loadingFinished"
	 * broadcast can close the screen. "id" is sent only when editing (unit is set). "areas" lists
	 * only keys that are checked and still exist in DeviceProvider. The URL is the stored
	 * TEMP_SOURCES preference.
	 */
	public void saveSource() {
		ProgressDialogManager.INSTANCE.show(R.string.addDeviceDialog, getSupportFragmentManager(), "waitDialog");
		registerReceiver(finishReceiver, new IntentFilter("loadingFinished"));
		JSONObject sourceJson = new JSONObject();
		try {
			sourceJson.put("label", source.name);
			sourceJson.put("source type", source.type.getCode());
			sourceJson.put("device", device.serverId);
			if (source.unit != null) {
				sourceJson.put("id", source.unit);
			}

			JSONArray areaIds = new JSONArray();
			for (Object key : areaChecked.keySet()) {
				if ((Boolean) areaChecked.get(key) && DeviceProvider.exists((String) key)) {
					areaIds.put(key);
				}
			}
			sourceJson.put("areas", areaIds);
			RequestSender.INSTANCE.sendJson(Request.Method.POST, sourceJson, AppPreferences.INSTANCE.getString("TEMP_SOURCES"),
					this, this);
		} catch (JSONException e) {
			// A JSON build failure reuses the network error path: the dialog is dismissed and the
			// failure toast is shown.
			onErrorResponse(null);
		}

	}

	/**
	 * On a controller pick, the loader is destroyed and created again so onCreateLoader reruns
	 * with the new elanIp. initLoader alone would reuse the loader holding the old selection
	 * argument.
	 */
	@Override
	public void executeWithValue(DataType type, Object result) {
		switch (type) {
		case elanList:
			if (result != null) {
				elanText.setText((String) result);
				source.iconName = (String) result;
				elanIp = (String) result;
				getLoaderManager().destroyLoader(0);
				getLoaderManager().initLoader(0, null, this);
			}
			break;
		}
	}

	@Override
	public void executeWithValues(DataType type, Object... args) {

	}

	/**
	 * Rebuilds the list from the cursor and resets every loaded area to unchecked. The cursor is
	 * left open for its loader and rewound so a redelivery reads it again.
	 */
	public void loadAreas(Cursor result) {
		this.areas.clear();
		areaChecked.clear();
		try {
			while (result.moveToNext()) {
				Device area = DeviceProvider.fromCursor(result);
				areas.add(area);
				areaChecked.put(area.serverId, false);
			}
		} catch (Exception ex) {     ex.printStackTrace();}

		finally {
			// Rewinds to before the first row so a later redelivery of the same cursor is read
			// from the start.
			result.moveToPosition(-1);
		}
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Returns null until a controller is chosen. Otherwise it selects devices that have a
		// temperature sensor on that controller, ordered by name.
		if (elanIp != null) {
			return new CursorLoader(this, DeviceProvider.DEVICES_URI, null,
					"temperatureSensor NOT NULL AND elan_ip=?", new String[] { elanIp },
					"name ASC");
		} else {
			return null;
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {

	}

	/**
	 * Runs on every load or reload. Saved areas that the current controller does not list have no
	 * key in the map and stay out of it.
	 */
	public void onAreasLoaded(Loader loader, Cursor data) {
		loadAreas(data);

		// loadAreas unchecks everything, so the edited source's saved areas that the chosen
		// controller has are checked again after every reload.
		if (source.options != null) {
			for (String key : source.options) {
				if (areaChecked.containsKey(key))
					areaChecked.put(key, true);
			}
		}

		// The adapter shares the areas list, so this redraw shows the rebuilt rows and their check
		// states.
		adapter.notifyDataSetChanged();
	}

	public void logResponse(JSONObject response) {
		Logger.log(getClass(),response.toString());
	}

	/**
	 * Also called with null from saveSource when building the JSON fails.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		ProgressDialogManager.INSTANCE.dismiss();
		Toast.makeText(this, R.string.heat_cool_area_failed_add, Toast.LENGTH_SHORT).show();
	}

}
