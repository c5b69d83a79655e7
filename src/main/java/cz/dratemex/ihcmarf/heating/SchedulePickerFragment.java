/*
 * Dialog that lists the schedules stored for the current controller, sorted by name, and hands the
 * tapped one to a DataRequester. onCreateDialog reads the controller address and then starts
 * loader 0. onCreateLoader queries TempScheduleTable for rows whose elanIpColumn equals that
 * address, and the resulting cursor is swapped into the adapter. A reset swaps in null. The tapped
 * row's WeeklySchedule tag goes to the listener, if one is set, before the dialog closes.
 */
package cz.dratemex.ihcmarf.heating;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.provider.TempScheduleTable;

public class SchedulePickerFragment extends android.support.v4.app.DialogFragment 
	implements android.support.v4.app.LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

	private ScheduleCursorAdapter adapter;
	private String selectedId;
	private DataRequester listener;
	
	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.heat_cool_area_schedule_picker_title);
		adapter = new ScheduleCursorAdapter(this, getActivity());
		builder.setAdapter(adapter, null);
		
		// If the address cannot be read, selectedId stays null and onCreateLoader(int, Bundle) returns null
		// instead of a query.
		try {
			selectedId = HeatCoolAreaActivity.getControllerAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// selectedId must be assigned before this call, because onCreateLoader reads it.
		getLoaderManager().initLoader(0, null, this);
        AlertDialog dialog = builder.create();
        dialog.getListView().setOnItemClickListener(this);
		return dialog;
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Detaches the cursor so the adapter no longer reads from it.
		adapter.swapCursor(null);
	}

	public void onLoadFinished(Loader arg0, Object fc) {
		loadCursor(arg0, (Cursor) fc);
	}

	public Loader onCreateLoader(int arg0, Bundle arg1) {
		return selectedId != null ? new CursorLoader(
    			getActivity(),
    			TempScheduleTable.contentUri, 
    			null, 
    			TempScheduleTable.elanIpColumn + "='" + selectedId + "'",
    			null,
    			TempScheduleTable.nameColumn + " ASC") : null;
	}
	
	public void loadCursor(Loader loader, Cursor fc) {
		adapter.swapCursor(fc);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The tag is the WeeklySchedule set by ScheduleCursorAdapter.bindView.
		if (listener!=null) listener.executeWithValue(null, arg1.getTag());
		dismiss();
	}
	
	public void setListener(DataRequester listener) {
		this.listener = listener;
	}
}
