/*
 * Settings screen with three expandable groups, titled from a string array. Their children come
 * from schedule, device and heat-source lists that this activity owns and passes to
 * RoomExpandableAdapter. Loading is chained: onResume starts loader 0 (schedules), whose result
 * restarts loader 1 (devices with a temperature sensor), whose result restarts loader 2 (heat
 * sources), and only then is the adapter notified. onPause destroys all three loaders, so each
 * resume reloads everything. The add button opens the editor that matches selectedGroup, but only
 * while that group is expanded.
 */
package cz.dratemex.ihcmarf.heating;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.activity.BaseConnectedActivity;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceInfo;
import cz.dratemex.ihcmarf.model.WeeklySchedule;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.provider.HeatSourceTable;
import cz.dratemex.ihcmarf.provider.TempScheduleTable;

import java.util.ArrayList;
import java.util.List;

public class HeatSettingActivity extends BaseConnectedActivity implements LoaderManager.LoaderCallbacks {

    RoomExpandableAdapter adapter;
    ExpandableListView listView;
    private String[] groupTitles;
    /**
     * Index of the group the add button acts on, with -1 meaning none; in this class only the
     * constructor sets it.
     */
    int selectedGroup;
    /**
     * These list objects are passed to the adapter in onCreate. The read methods clear and refill
     * them in place and never replace them.
     */
    private List<WeeklySchedule> schedules;
    private List<Device> devices;
    private List<DeviceInfo> sensors;

    public HeatSettingActivity(){
        selectedGroup = -1;
        schedules = new ArrayList<>();
        devices = new ArrayList<>();
        sensors = new ArrayList<>();
    }
    /**
     * The untyped LoaderCallbacks deliver an Object. The cast to Cursor holds for ids 0 to 2,
     * since each of those is a CursorLoader.
     */
    @Override public void onLoadFinished(Loader loader, Object data) {
        onLoaderResult(loader, (Cursor) data);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heat_setting);
        Resources res = getResources();
        groupTitles = res.getStringArray(R.array.heat_settings);
        listView = (ExpandableListView) findViewById(R.id.list);
        listView.setEmptyView(findViewById(R.id.roomEmptyView));
        listView.setChildDivider(getResources().getDrawable(android.R.color.black));
        listView.setDividerHeight(0);
        listView.setOnGroupExpandListener(new RoomGroupExpandListener(this));
        listView.setOnGroupCollapseListener(new RoomGroupCollapseListener(this));
        adapter = new RoomExpandableAdapter(this, this,  groupTitles, schedules, devices, sensors);
        listView.setAdapter(adapter);
        findViewById(R.id.add).setOnClickListener(this);
        findViewById(R.id.add).setVisibility(View.INVISIBLE);
        setLeftButtonText(R.string.back);

    }

    /**
     * onPause destroys loader 0, so initLoader here runs a fresh query and starts the load chain
     * on every resume.
     */
    @Override public void onResume() {
        super.onResume();
        getLoaderManager().initLoader(0, null, this);
    }

    @Override public void onPause() {
        super.onPause();
        // All three ids are destroyed so that no stage of the chain survives into the next resume.
        getLoaderManager().destroyLoader(0);
        getLoaderManager().destroyLoader(1);
        getLoaderManager().destroyLoader(2);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.add:
                // Needs both a selection and an expanded group. Group 0 opens
                // TempScheduleActivity, 1 opens HeatCoolAreaActivity and 2 opens
                // HeatSourceActivity, and any other index does nothing. In either failure case a
                // short toast is shown instead.
                if(selectedGroup != -1)
                {
                    if(listView.isGroupExpanded(selectedGroup)){
                        switch (selectedGroup)
                        {
                            case 0:
                                startActivity(new Intent(this, TempScheduleActivity.class));
                                break;
                            case 1:
                                startActivity(new Intent(this, HeatCoolAreaActivity.class));
                                break;
                            case 2:
                                startActivity(new Intent(this, HeatSourceActivity.class));
                                break;
                        }
                    }
                    else Toast.makeText(this,"Neni vybran", Toast.LENGTH_SHORT).show();
                }
                else Toast.makeText(this,"Neni vybran -1 error", Toast.LENGTH_SHORT).show();
                break;
            case R.id.controlBoxLeft:
                this.finish();
                break;

        }
    }

    /**
     * Loader ids follow the load order. Id 0 sorts schedules by name ascending, 1 selects devices
     * whose temperatureSensor is not null, unsorted, and 2 sorts heat sources by name. An unknown
     * id returns null.
     */
    @Override public Loader onCreateLoader(int i, Bundle bundle) {
        String alldata;
        switch (i){
            case 0:
                alldata = TempScheduleTable.nameColumn + " ASC";
                return new CursorLoader(this, TempScheduleTable.contentUri, null, null, null, alldata);
            case 1:
                alldata = "temperatureSensor NOT NULL";
                return new CursorLoader(this, DeviceProvider.DEVICES_URI, null, alldata, null, null);
            case 2:alldata = HeatSourceTable.nameColumn + " ASC";
                return new CursorLoader(this, HeatSourceTable.contentUri, null, null, null, alldata);
            default:
                return null;
        }

    }

    /**
     * Each stage's result starts the next one with restartLoader, so the lists fill in the order
     * schedules, devices, sensors. notifyDataSetChanged runs once, after the last list is filled.
     */
    public void onLoaderResult(Loader loader, Cursor cursor) {
        switch(loader.getId()) {
            case 0:
                this.readSchedules(cursor);
                this.getLoaderManager().restartLoader(1, (Bundle)null, this);
                break;
            case 1:
                this.readDevices(cursor);
                this.getLoaderManager().restartLoader(2, (Bundle)null, this);
                break;
            case 2:
                this.readSensors(cursor);
                adapter.notifyDataSetChanged();
                break;
        }

    }

    public void onLoaderReset(Loader loader) {
    }

    /**
     * Refills schedules from the cursor. A row that throws stops the loop but keeps the rows
     * already read, and the error is only printed. The finally block closes the cursor in every
     * case.
     */
    public void readSchedules(Cursor cursor) {
        this.schedules.clear();

        try {
            while(cursor.moveToNext()) {
                WeeklySchedule schedule = TempScheduleTable.fromCursor(cursor);
                this.schedules.add(schedule);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

    }

    /**
     * Same pattern as readSchedules, applied to the filtered device rows.
     */
    public void readDevices(Cursor cursor) {
        this.devices.clear();

        try {
            while(cursor.moveToNext()) {
                Device device = DeviceProvider.fromCursor(cursor);
                this.devices.add(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

    }

    /**
     * Same pattern again: the sensors list is filled with DeviceInfo rows read through
     * HeatSourceTable.fromCursor.
     */
    public void readSensors(Cursor cursor) {
        this.sensors.clear();

        try {
            while(cursor.moveToNext()) {
                DeviceInfo sensor = HeatSourceTable.fromCursor(cursor);
                this.sensors.add(sensor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

    }

}
