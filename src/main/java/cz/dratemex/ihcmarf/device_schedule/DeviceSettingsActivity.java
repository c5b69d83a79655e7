/*
 * Lists devices and schedules in an expandable list through a chain of two loaders. onResume
 * starts loader 0 for devices, and its result starts loader 1 for schedules; the result of loader
 * 1 refreshes the adapter. The adapter shares the devices and schedules lists, so the read methods
 * refill them in place. The add button opens an add form for the expanded group, and back pops
 * that form. onPause destroys both loaders, so each resume runs the chain again.
 */
package cz.dratemex.ihcmarf.device_schedule;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.activity.BaseConnectedActivity;
import cz.dratemex.ihcmarf.activity.DeviceAddFragment;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.OutputProfile;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.provider.DeviceScheduleTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists devices and schedules in expandable groups and lets the user add new ones.
 */
public class DeviceSettingsActivity extends BaseConnectedActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Group titles from the device_settings array. The add switch treats group 0 as devices and
	 * group 1 as schedules.
	 */
	private String[] groupNames;

	/**
	 * Handed to the adapter by reference; readDevices and readSchedules clear and refill these
	 * same lists.
	 */
	private List devices = new ArrayList();
	private List schedules = new ArrayList();

	ExpandableListView list;
	private ScheduleListAdapter listAdapter;

	@Override
	public void onLoadFinished(Loader loader, Cursor data) {
		dispatchLoad(loader, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_settings);
		this.groupNames = this.getResources().getStringArray(
				R.array.device_settings);

		this.list = ((ExpandableListView) findViewById(R.id.list));

		this.list.setEmptyView(findViewById(R.id.roomEmptyView));
		this.list.setChildDivider(this.getResources().getDrawable(
				android.R.color.black));
		this.list.setDividerHeight(0);
		this.list.setOnGroupExpandListener(new GroupExpandListener(this));
		this.list.setOnGroupCollapseListener(new GroupCollapseListener(this));
		this.listAdapter = new ScheduleListAdapter(this, this, this.groupNames,
				devices, this.schedules);
		this.list.setAdapter(this.listAdapter);

		findViewById(R.id.add).setOnClickListener(this);
		// The add button starts invisible.
		findViewById(R.id.add).setVisibility(View.INVISIBLE);

		setLeftButtonText(R.string.back);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause destroys both loaders, so after a resume this usually starts the chain again
		// from devices.
		if (getLoaderManager().getLoader(0) == null)
			getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onPause() {
		super.onPause();

		getLoaderManager().destroyLoader(0);
		getLoaderManager().destroyLoader(1);
	}


	/**
	 * -1 means no group is selected; tapping add then only shows a toast.
	 */
	int selectedGroup =-1;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.controlBoxLeft:
				// When getBackStackEntryCount() is non-zero, popBackStack() is called and the hidden layout is shown
				// again; otherwise the activity finishes.
				if (getSupportFragmentManager().getBackStackEntryCount()!= 0) {
					getSupportFragmentManager().popBackStack();
					findViewById(R.id.layoutToHide).setVisibility(View.VISIBLE);
				} else
					finish();
				break;

		// The form opens only when the selected group is expanded: group 0 opens a device form
		// with a new Device, and group 1 opens a schedule form with a null id. layoutToHide is
		// hidden while a form is shown, and popping the back stack shows it again.
		case R.id.add:
			if (selectedGroup!= -1) {
				if (list.isGroupExpanded(selectedGroup)) {
					android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
					switch (selectedGroup) {
						case 0:
							fragmentTransaction.replace(R.id.content, DeviceAddFragment.newInstance(new Device()), "add");
							fragmentTransaction.addToBackStack("addDevice");
							fragmentTransaction.commit();
							((LinearLayout) findViewById(R.id.layoutToHide)).setVisibility(View.GONE);
							break;
						case 1:
							fragmentTransaction.replace(R.id.content, DeviceScheduleFragment.newInstance((String) null));
							fragmentTransaction.addToBackStack("addSchedule");
							fragmentTransaction.commit();
							((LinearLayout) findViewById(R.id.layoutToHide)).setVisibility(View.GONE);
							break;
					}
				} else {
					Toast.makeText(DeviceSettingsActivity.this, "Neni vybran", Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(DeviceSettingsActivity.this, "Neni vybran -1 error", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Loader loader = null;
		switch (id) {
		case 0:
			final String[] devicesProjection = { "name",
					"type",
					"server_id",
					"product_type",
					"elan_ip",
					"address",
					"state",
					"actions",
					"_id",
					"oldState" };
			// Keeps devices with no temperature sensor, heating, cooling or schedule link whose
			// product_type is not 'IR', sorted by name. In SQL, a NULL product_type also fails the
			// != test, so such rows are left out.
			loader = new CursorLoader(this,
					DeviceProvider.DEVICES_URI,
					devicesProjection,
					"temperatureSensor IS NULL"
							+ " AND "
							+ "heatingDevices IS NULL"
							+ " AND "
							+ "coolingDevices IS NULL"
							+ " AND "
							+ "schedule IS NULL"
							+ " AND "
							+ "product_type"
							+ "!=" + "'" + "IR" + "'",
					null,
					"name" + " ASC");


			break;
		case 1:
			// All columns of the schedule table, sorted by name.
			loader = new CursorLoader(this,
					DeviceScheduleTable.contentUri, null, null,
					null, DeviceScheduleTable.nameColumn + " ASC");
			break;
		}

		// Null for any id other than 0 and 1.
		return loader;
	}

	/**
	 * Devices are read first, and only then is loader 1 started. The adapter is notified after the
	 * schedules arrive, so both lists are filled by then.
	 */
	public void dispatchLoad(Loader loader, Cursor data) {
		switch (loader.getId()) {
		case 0:
			this.readDevices(data);
			getLoaderManager().initLoader(1, null, this);
			break;
		case 1:
			this.readSchedules(data);
			this.listAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	/**
	 * The list is cleared first, so a reload does not duplicate rows. If a row fails, the rows
	 * read before it are kept, and the cursor is rewound either way.
	 */
	public void readDevices(Cursor data) {
		try {
			this.devices.clear();
			while (data.moveToNext()) {
				Device device = DeviceProvider.fromCursor(data);
				devices.add(device);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			data.moveToPosition(-1);
		}

	}

	/**
	 * Same pattern as readDevices: clear, read each row, keep the rows already read on failure,
	 * and rewind.
	 */
	public void readSchedules(Cursor data) {
		try {
			this.schedules.clear();
			while (data.moveToNext()) {
				OutputProfile device = DeviceScheduleTable
						.fromCursor(data);
				schedules.add(device);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			data.moveToPosition(-1);
		}

	}

	/**
	 * Behaves like the left button: it pops an open form and shows the hidden layout again,
	 * otherwise it performs the normal back action.
	 */
	@Override
	public void onBackPressed() {
		if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
			getSupportFragmentManager().popBackStack();
			findViewById(R.id.layoutToHide).setVisibility(View.VISIBLE);
		} else
			super.onBackPressed();
	}

}
