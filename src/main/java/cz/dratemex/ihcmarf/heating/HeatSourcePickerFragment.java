/*
 * Dialog that lists the devices from DeviceProvider able to serve as a heat source and hands the
 * one the user taps to a DataRequester. onCreateDialog creates the backing list and adapter before
 * starting loader 0. Each cursor from that loader is filtered row by row into the list, and a
 * loader reset empties it. A tap reads the Device from the row's tag, passes it to the listener if
 * one is set, and closes the dialog.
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

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.provider.DeviceProvider;

public class HeatSourcePickerFragment extends android.support.v4.app.DialogFragment 
	implements android.support.v4.app.LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener{

	private List devices;
	private HeatSourceAdapter adapter;
	private DataRequester listener;
	
	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.heat_source_device_picker_title);
		devices = new ArrayList();
		adapter = new HeatSourceAdapter(this, getActivity(), devices);
		builder.setAdapter(adapter, null);
		// The list and adapter must exist before this call, because the loader callbacks clear and
		// refill them.
		getLoaderManager().initLoader(0, null, this);
        AlertDialog dialog = builder.create();
        // The builder got a null click listener, so taps are handled by onItemClick, where the row
        // view and its tag are available.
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
		// An empty cursor leaves the list empty, but the adapter is still notified.
		if (fc.moveToFirst()) {
			do {
				Device device = DeviceProvider.fromCursor(fc);
				// Keeps a device only if it has an action named "delayed off: set time" or "safe
				// on"; every other device is dropped.
				if ((device.getActionByName("delayed off: set time") !=null) || (device.getActionByName("safe on") != null)) devices.add(device);
			} while (fc.moveToNext());	
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (listener!=null) listener.executeWithValue(null, arg1.getTag());
		dismiss();
	}
	
	public void setListener(DataRequester listener) {
		this.listener = listener;
	}
}
