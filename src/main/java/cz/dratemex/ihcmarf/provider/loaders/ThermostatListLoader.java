/*
 * Builds the list of devices that can be offered as thermostat outputs. One load queries every
 * device by name, the heat-source table, and the heating and cooling lists of the other
 * thermostats. A device is kept only if its key contains the filter, it is neither a heat-source
 * device nor already linked to another thermostat, and it has a delayed-off, requested-temperature
 * or safe-on action. The list is cached in results so it can be delivered again on restart, and
 * changes to device or heat-source data force a new load through the shared content observer.
 */
package cz.dratemex.ihcmarf.provider.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;

import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.provider.HeatSourceTable;
import cz.mitalor.log.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThermostatListLoader extends AsyncTaskLoader<List<Device>> {

	private List<Device> results;
	private Cursor deviceCursor;
	private Cursor sensorCursor;
	private String serverId;
	private String filter;
	/**
	 * Device ids from the heat-source table; such devices are never listed.
	 */
	private HashSet<String> excludedIds;
	private Cursor heatingCursor;
	/**
	 * Ids already linked as heating or cooling devices of another thermostat.
	 */
	private HashSet<String> heatingIds;

	final Loader.ForceLoadContentObserver contentObserver = new Loader.ForceLoadContentObserver();

	public ThermostatListLoader(Context context, String exceptServerId, String filter) {
		super(context);
		serverId = exceptServerId;
		this.filter = filter;
	}

	@Override
	public List<Device> loadInBackground() {
		List<Device> list = loadDevices();
		return list;
	}

	public List<Device> loadDevices() {
		List<Device> results = new ArrayList<Device>();
		String selection;
		if (serverId == null) {
			// A null id becomes "" so that the selection argument bound below is never null.
			serverId = "";
		}

		String[] projection = new String[] { "name",
				"type", "server_id",
				"product_type",
				"address", "state",
				"actions", "_id",
				"oldState",
				"elan_ip" };

		// Only rows with a temperature sensor count as thermostats here. The thermostat whose id
		// was passed in is skipped, so its own outputs can still appear in the list.
		// The previous load's cursors keep observing until the new ones do, so no change is missed.
		Cursor previousDevices = deviceCursor;
		Cursor previousSensors = sensorCursor;
		selection = "temperatureSensor NOT NULL AND server_id!=?";
		heatingCursor = getContext()
				.getContentResolver()
				.query(DeviceProvider.DEVICES_URI,
						new String[] { "heatingDevices",
								"coolingDevices" },
						selection, new String[] { serverId }, "name ASC");

		deviceCursor = getContext().getContentResolver().query(
				DeviceProvider.DEVICES_URI, projection, null, null,
				"name ASC");
        sensorCursor = getContext().getContentResolver()
                .query(HeatSourceTable.contentUri, new String[] {HeatSourceTable.deviceColumn}, null, null, HeatSourceTable.nameColumn + " ASC");

		// Both id sets are built before the scan. heatingCursor is needed only for them and is
		// closed at once, while deviceCursor and sensorCursor stay open to observe changes.
		excludedIds = collectSensorIds();

		heatingIds = collectHeatingIds();
		heatingCursor.close();

		if (deviceCursor.moveToFirst()) {
			do {
				Device device = DeviceProvider.fromCursor(deviceCursor);
				// The checks run in order and the first hit skips the device: the key must contain
				// filter, and then the id must be in neither set.
				if (filter == null || !device.key.contains(filter)) {
                    continue;
                } else if (excludedIds.contains(device.serverId)) {
                    continue;
                } else if (heatingIds.contains(device.serverId)) {
                    continue;
                } else if (device.getActionByName("delayed off: set time") != null
						|| device.getActionByName("requested temperature") != null
							|| device.getActionByName("safe on") != null) {
                    results.add(device);
                }
			} while (deviceCursor.moveToNext());
		}

		deviceCursor.registerContentObserver(contentObserver);
        sensorCursor.registerContentObserver(contentObserver);
		if (previousDevices != null) {
			previousDevices.close();
		}
		if (previousSensors != null) {
			previousSensors.close();
		}

		Logger.log(getClass(), results.toString());
		return results;
	}

	private HashSet<String> collectHeatingIds() {
		HashSet<String> heatingIds = new HashSet<String>();
		if (heatingCursor.moveToFirst()) {
			do {
				String heatingDevicesIds = heatingCursor.getString(0);
				String coolingDevicesIds = heatingCursor.getString(1);
				try {
					// A null column is read as an empty array, and heating and cooling are parsed
					// in separate try blocks so bad JSON in one still keeps the ids from the
					// other. Example: heating [{"id":"a"}] with null cooling adds only "a".
					JSONArray jsonArray = new JSONArray(heatingDevicesIds == null ? "[]" : heatingDevicesIds);
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						heatingIds.add(jsonObject.getString("id"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					JSONArray jsonArray = new JSONArray(coolingDevicesIds == null ? "[]" : coolingDevicesIds);
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// Cooling ids go into the same set, since either link excludes the device.
						heatingIds.add(jsonObject.getString("id"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} while (heatingCursor.moveToNext());

		}
		return heatingIds;
	}

	private HashSet<String> collectSensorIds() {
		HashSet<String> identifiers = new HashSet<String>();
		if (sensorCursor.moveToFirst()) {
			do {
				identifiers.add(sensorCursor.getString(0));
			} while (sensorCursor.moveToNext());
		}
		return identifiers;
	}

	@Override
	public void deliverResult(List<Device> data) {
		publishResult(data);
	}

	public void publishResult(List<Device> data) {
		// After reset the list is not kept, and the cursors are closed instead.
		if (isReset()) {
			releaseCursors();
			return;
		}

		results = data;

		if (isStarted()) {
			super.deliverResult(data);
		}

		// The earlier list's cursors were closed by the load that replaced them, once its own
		// cursors observed.
	}

	@Override
	protected void onStartLoading() {
		if (results != null) {
			publishResult(results);
		}

		// Reloads when content changed while stopped or when nothing has been loaded yet.
		if (takeContentChanged() || results == null) {
			forceLoad();
		}
	}

	@Override
	public void onCanceled(List<Device> data) {
		discardResult(data);
	}

	public void discardResult(List<Device> data) {
		// Closes the cursors currently held in the fields, which a cancelled load may already have
		// replaced with its own.
		releaseCursors();
	}

	@Override
	protected void onReset() {
		onStopLoading();
		if (results != null) {
			releaseCursors();
		}
		results = null;
	}

	private void releaseCursors() {
		if (deviceCursor != null) {
			deviceCursor.close();
		}
        if (sensorCursor != null) {
            sensorCursor.close();
        }
		// Also drops the sensor id set, which the next load builds again.
		if (excludedIds != null) {
			excludedIds.clear();
			excludedIds = null;
		}
	}

}
