/*
 * Lists the devices that can be picked for one controller, filtered by its IP, and hands the
 * selection list to a DataRequester when the fragment is destroyed. The arguments carry the
 * already selected server ids, an output type and the IP. onCreate turns the ids into the devices
 * list and a separate originalDevices list. Each onResume starts a CursorLoader over the device
 * table limited to a fixed set of product types, and each load filters the rows and builds a new
 * list adapter. The footer's left button restores the original selection, and the right button
 * only closes the dialog.
 */
package cz.dratemex.ihcmarf.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceType;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.provider.DeviceScheduleTable;

/**
 * Shows list of devices and allows to select specific ones.
 */
public class DevicePickerDialogFragment extends android.support.v4.app.DialogFragment implements
	DialogInterface.OnClickListener, android.support.v4.app.LoaderManager.LoaderCallbacks {

	/**
	 * Current selection, reported in onDestroy; ResetClickListener points this field at
	 * originalDevices.
	 */
	List devices = new ArrayList();
	private ListView listView;
	DeviceListAdapter adapter;
	private DataRequester selectionListener;
	private String elanIP;
    cz.dratemex.ihcmarf.model.OutputType elanType;
	List originalDevices = new ArrayList();
	/**
	 * Kept in a field so the footer click listeners can cancel it.
	 */
	Dialog dialog;

	@Override
	public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
		// The loader callbacks use raw types, so the result is cast to the Cursor that
		// onCreateLoader's CursorLoader produces.
		onCursorLoaded(loader, (Cursor) data);
	}

	public static DevicePickerDialogFragment newInstance(ArrayList selectedDevicesIds,
														 cz.dratemex.ihcmarf.model.OutputType type, String elanIP) {
		DevicePickerDialogFragment frag = new DevicePickerDialogFragment();
		Bundle args = new Bundle();
		args.putStringArrayList("devices", selectedDevicesIds);
		args.putString("type", cz.dratemex.ihcmarf.model.OutputType.toKey(type));
		args.putString("elanIP", elanIP);

		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		elanIP = getArguments().getString("elanIP");

		// A missing id list makes getStringArrayList return null and throw here; the exception is
		// only printed, and both lists stay empty.
		try {
			if (getArguments().getStringArrayList("devices").size() > 0) {

				if (cz.dratemex.ihcmarf.model.OutputType
						.fromKey(getArguments().getString("type")) != null) {
					elanType = cz.dratemex.ihcmarf.model.OutputType
							.fromKey(getArguments().getString("type"));
				}
				devices.clear();
				originalDevices.clear();

				// Both lists receive the same ids in the same order, so originalDevices can later
				// restore the starting selection.
				for (String deviceId : getArguments().getStringArrayList("devices")) {
					devices.add(DeviceProvider.getByServerId(deviceId));
					originalDevices.add(DeviceProvider.getByServerId(deviceId));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = new Dialog(getActivity(), getTheme());
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.BLACK));
		// Dims the screen behind the black dialog window completely.
		dialog.getWindow().setDimAmount(1);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.frag_select_picker, null,
				false);

		// Must be set here, before onResume starts the loader, because populateFromCursor attaches
		// its adapter to this view.
		listView = (ListView) rootView.findViewById(android.R.id.list);

		rootView.findViewById(R.id.left).setOnClickListener(
				new ResetClickListener(this));

		rootView.findViewById(R.id.right).setOnClickListener(
				new CancelClickListener(this));

		return rootView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	public void setSelectionListener(DataRequester selectionListener) {
		this.selectionListener = selectionListener;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (selectionListener != null) {
			// Sends whichever list the field points to, so after a reset this is originalDevices.
			selectionListener.executeWithValue(null, devices);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Id 0 is used both here and in onPause(). The two must stay the same.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Destroying the loader on every pause means each resume runs a fresh query and rebuilds
		// the adapter.
		getLoaderManager().destroyLoader(0);
	}

	@Override
	public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {

		String[] PROJECTION = new String[] { "name", "type", "server_id",
				"elan_ip", "product_type", "address", "state", "actions",
				"_id", "oldState" };

		// Each entry is both a selection argument and, through the loop below, one placeholder, so
		// the placeholder count always equals the argument count (20).
		String[] productTypes = new String[] { "RFSA-11B", "RFUS-11", "RFSC-11", "RFSA-61M", "RFUS-61", "RFSC-61",
				"RFSAI-61B", "RFSA-61B", "RFSA-62B", "RFSA-66M", "RFJA-12B", "RFDA-11B", "RFDSC-11", "RFDA-71B",
				"RFDSC-71", "RFDAC-71B", "RFDEL-71B", "RFDA-73M/RGB", "RF-White-LED-675", "RF-RGB-LED-550" };

		// Example with two types: the loop builds "product_type=? OR product_type=? OR ", and the
		// trim leaves "product_type=? OR product_type=?". With no types, the clause stays empty.
		String whereClause = "";
		String selectionKeysContainer = "";

		// one selection key per listed product type
		for (String productType : productTypes) {
			selectionKeysContainer += "product_type=? OR ";
		}
		// if there are keys remove last OR
		whereClause = selectionKeysContainer.contains("OR") ? selectionKeysContainer
				.substring(0, selectionKeysContainer.lastIndexOf(" OR ")) : selectionKeysContainer;
		// create loader of device table
		return new android.support.v4.content.CursorLoader(getActivity(), DeviceProvider.DEVICES_URI, PROJECTION,
				whereClause, productTypes, null);
	}

	/**
	 * populateFromCursor creates and attaches a new adapter before notifyDataSetChanged is called
	 * on it.
	 */
	public void onCursorLoaded(android.support.v4.content.Loader loader, Cursor data) {
		populateFromCursor(data);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader loader) {
		adapter.notifyDataSetChanged();

	}

	/**
	 * The local devices list shadows the field: the field keeps the user's selection, while this
	 * list only feeds the adapter.
	 */
	public void populateFromCursor(Cursor data) {
		// devices from the cursor filtered by controller IP
		List devices = DeviceProvider.filterByElanIp(data, elanIP);

		// Devices already present in the schedule table are dropped; contains and remove match
		// them through Device's equals.
		List<Device> global = DeviceScheduleTable
				.loadDevices(getActivity().getContentResolver());

		// remove all devices which are present in the global
		for (Device dev : global) {
			if (devices.contains(dev)) {
				devices.remove(dev);
			}
		}
		// skip locked devices, except blinds
		List copy = new ArrayList();
		// The locked check loops over a copy, so removing items from devices does not disturb the
		// iteration; blinds are kept even when locked.
		copy.addAll(devices);
		for (Object o : copy) {
			Device device = (Device) o;
			if (device.type != DeviceType.blinds && device.isLocked()) {
				devices.remove(device);
			}
		}

		// initialize adapter with final device list
		adapter = new DeviceListAdapter(this, getActivity(), devices);
		listView.setAdapter(adapter);
	}
}
