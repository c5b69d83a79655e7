/*
 * Loads one device through DeviceLoader, then checks the devices listed in its heatingDevices and
 * coolingDevices JSON for open-window support. A linked device is added to results when its
 * actions include both the open-window off time and sensitivity parameters; it then sets
 * hasOpenWindow and adds the active flags of its openWindow channels to openWindowActive. These
 * public fields are reset at the start of every load and are read alongside the returned Device.
 * cursor2 holds the linked-device query and is closed before each new query and in releaseCursor.
 */
package cz.dratemex.ihcmarf.provider.loaders;

import android.content.Context;
import android.database.Cursor;
import android.database.StaleDataException;

import cz.dratemex.ihcmarf.model.Channel;
import cz.dratemex.ihcmarf.model.ChannelType;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceCommand;
import cz.dratemex.ihcmarf.model.Parameter;
import cz.dratemex.ihcmarf.provider.DeviceLoader;
import cz.dratemex.ihcmarf.provider.DeviceProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class OpenWindowLoader extends DeviceLoader {

    private Cursor cursor2;
	public List<Device> results;
	public boolean hasOpenWindow;
	public boolean openWindowActive;
	private ArrayList<String> serverIds;
	public OpenWindowLoader(Context context, String serverId) {
        super(context, serverId);
    }

	@Override
	public Object loadInBackground() {
		return loadDevice();
	}

	@Override
	public Device loadDevice() {
		Device device = super.loadDevice();
		// Reset first, so a load that returns early never leaves values from an earlier device.
		hasOpenWindow = false;
		openWindowActive = false;
		results = new ArrayList<Device>();
		try {
            try {
                serverIds = collectServerIds(device);
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed id JSON ends the load with the device and empty results.
                return device;
            }
            // With no linked ids the query is skipped, which also avoids an empty selection
            // string.
            if (serverIds.size() != 0) {
                String selection = buildSelection();
                String[] projection = new String[] {
                        "actions",
                        "state",
                        "server_id"
                };
                if (cursor2 != null) {
                    cursor2.close();
                }
                cursor2 = getContext().getContentResolver().query(
                        DeviceProvider.DEVICES_URI, projection, selection, serverIds.toArray(new String[serverIds.size()]), "name ASC");
                results = new ArrayList<Device>();

                if (cursor2.moveToFirst()) {
                    do {
                        // Blob columns hold serialized arrays; index 0 is actions and index 1 is
                        // state, following the projection order.
                        Parameter[] actions = (Parameter[]) DeviceProvider.deserialize(cursor2.getBlob(0));
                        if (actions != null) {
                            Parameter windowOffTime =
                                    findSetting(DeviceCommand.openWindowOffTime, actions);
                            Parameter openWindowSensitivity =
                                    findSetting(DeviceCommand.openWindowSensitivity, actions);
                            if (windowOffTime != null && openWindowSensitivity != null) {
                                hasOpenWindow = true;
                                Channel[] states = (Channel[]) DeviceProvider.deserialize(cursor2.getBlob(1));
                                Device d = new Device();
                                d.actions = actions;
                                d.primaryStates = states;
                                d.serverId = cursor2.getString(2);
                                results.add(d);

                                if (states == null) {
                                    return device;
                                }

                                for (Channel c : states) {
                                    if (c.type == ChannelType.openWindow) {
                                        // The flags are OR-ed together, so one active openWindow
                                        // channel on any qualifying device makes the flag true.
                                        openWindowActive |= c.active;
                                    }
                                }

                            }
                        }
                    } while (cursor2.moveToNext());
                }
            }
        } catch (StaleDataException e) {
            // A cursor that goes stale during the scan ends the loop; devices already gathered
            // stay in results.
            e.printStackTrace();
        }
        return device;
    }

    private Parameter findSetting(DeviceCommand factory, Parameter[] params) {

        for (Parameter p : params) {
            // Compares the command by reference and returns the first parameter that matches.
            if (p.factory == factory) {
                return p;
            }
        }
		return null;
	}

	@Override
	protected String[] projection() {
		// Includes heatingDevices and coolingDevices, the JSON fields that collectServerIds parses
		// from the loaded device.
		return new String[] { "heatingDevices",
				"coolingDevices",
				"name", "type",
				"server_id",
				"product_type",
				"address", "state",
				"actions", "_id",
				"oldState",
				"temperatureSensor" };
	}

	private String buildSelection() {
		String s = "";
		for (String id : serverIds) {
			// Example: three ids give "server_id=? OR server_id=? OR server_id=?" once the
			// trailing " OR " is cut, and the ids are bound in the same order.
			s += "server_id=? OR ";
		}
		if (s.contains("OR")) {
			return s.substring(0, s.lastIndexOf(" OR "));
		}
		return s;
	}

	private ArrayList<String> collectServerIds(Device d) throws JSONException {
		ArrayList<String> ids = new ArrayList<String>();

		addServerIds(ids, d.heatingDevices);
		addServerIds(ids, d.coolingDevices);
		return ids;
	}

	private void addServerIds(ArrayList<String> ids, String devices)
			throws JSONException {
		if (devices != null) {
			JSONArray array = new JSONArray(devices);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				// Each element must be an object with an "id" string; otherwise JSONException ends
				// the whole collection.
				ids.add(array.getJSONObject(i).getString("id"));
			}
		}
	}

	@Override
	protected void releaseCursor() {
		super.releaseCursor();
		if (cursor2 != null) {
			cursor2.close();
		}
	}
	
}
