/*
 * Two-step dialog for choosing a temperature source: first a device, then, if that device offers
 * more than one reading, which reading. Loader 0 yields every device from DeviceProvider, and
 * loadDevices keeps those with a temperature, temperatureOut or temperatureIn state and no mode
 * state. On a tap the candidate channels are collected and the first dialog closes. A single
 * choice then goes straight to the listener as a ProductItem; otherwise a second dialog built on
 * SensorTypeAdapter and SensorTypeClickListener lets the user pick. The listener field is
 * package-visible so SensorTypeClickListener can deliver that second-step result.
 */
package cz.dratemex.ihcmarf.heating;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.model.Channel;
import cz.dratemex.ihcmarf.model.ChannelType;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.ProductItem;
import cz.dratemex.ihcmarf.provider.DeviceProvider;

public class SensorPickerFragment extends android.support.v4.app.DialogFragment 
	implements android.support.v4.app.LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

	private List devices;
	private SensorListAdapter adapter;
	DataRequester listener;
	
	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.heat_cool_area_sensor_picker_title);
		devices = new ArrayList();
		adapter = new SensorListAdapter(this, getActivity(), devices);
		builder.setAdapter(adapter, null);
		getLoaderManager().initLoader(0, null, this);
        AlertDialog dialog = builder.create();
        dialog.getListView().setOnItemClickListener(this);
		return dialog;
	}

	@Override
	public void onLoaderReset(Loader loader) {
		devices.clear();
		adapter.notifyDataSetChanged();
	}

	public void onLoadFinished(Loader arg0, Object fc) {
		loadDevices(arg0, (Cursor) fc);
	}

	public Loader onCreateLoader(int arg0, Bundle arg1) {
		return DeviceProvider.loadAll(getActivity());
	}
	
	public void loadDevices(Loader loader, Cursor fc) {
		devices.clear();
		if (fc.moveToFirst()) {
			do {
				Device device = DeviceProvider.fromCursor(fc);
				// For example, a device with temperatureIn and temperature states and no mode is
				// listed, while a device with a temperature state and a mode state is not.
				if ((device.getState(ChannelType.temperature)!=null || device.getState(ChannelType.temperatureOut)!=null || device.getState(ChannelType.temperatureIn)!=null) && device.getState(ChannelType.mode)==null) devices.add(device);
			} while (fc.moveToNext());	
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Device dev = (Device)arg1.getTag();
		// Choices are added in a fixed order: temperatureOut, temperatureIn, temperature, then
		// combi. This is the order shown in the type dialog, and the index SensorTypeClickListener
		// looks up.
		ArrayList choices = new ArrayList();
		if (dev.getState(ChannelType.temperatureOut)!=null) choices.add(dev.getState(ChannelType.temperatureOut));	
		if (dev.getState(ChannelType.temperatureIn)!=null) choices.add(dev.getState(ChannelType.temperatureIn));	
		if (dev.getState(ChannelType.temperature)!=null) choices.add(dev.getState(ChannelType.temperature));
		// A "combi" Channel built with "0.0" is offered when the device has a combi state or its
		// product type is "RFSTI-11G".
		if ((dev.getState(ChannelType.combi)!=null) || (dev.productType.equals("RFSTI-11G"))) {
			try {
				if (false) {
					throw (JSONException) null;
				}
				choices.add(new Channel("combi", "0.0"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The device list closes before the result is sent or the type dialog opens.
		dismiss();
		// Exactly one choice skips the second dialog; for example, a device with only a
		// temperatureIn state goes straight to the listener. Two or more choices open the type
		// picker.
		if (choices.size() == 1) {
			ProductItem item = new ProductItem(dev.serverId, (Channel)choices.get(0), dev.label);
			if (listener != null) listener.executeWithValue(null, item);
		} else {
			new AlertDialog.Builder(getActivity()).
					setTitle(R.string.heat_cool_area_sensor_type_picker).
					setAdapter(new SensorTypeAdapter(this, getActivity(), choices), 
							new SensorTypeClickListener(this, dev, choices)).show();
		}
	}
	
	public void setListener(DataRequester listener) {
		this.listener = listener;
	}
}
