/*
 * Screen for creating or editing a heating/cooling regulation area: its name, temperature sensor,
 * main and holiday schedules, combi max temperature or offset, and which heating and cooling
 * devices it includes. onCreate loads an existing area named by the "areaId" extra, or builds a
 * new one, then fills the header views. onResume starts loader 0 for heating devices, and its
 * result chains loader 1 for cooling devices. Each result is merged with the area's saved
 * selections into per-device AreaState maps. Saving validates the fields and posts the area as
 * JSON to the controller at area.key. The static controllerAddress, reset in onCreate, gates the
 * schedule pickers.
 */
package cz.dratemex.ihcmarf.heating;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.Loader;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.common.ConfigLoader;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;
import cz.dratemex.ihcmarf.model.ChannelType;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceType;
import cz.dratemex.ihcmarf.model.WeeklySchedule;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.provider.TempScheduleTable;
import cz.dratemex.ihcmarf.provider.loaders.ThermostatListLoader;
import cz.mitalor.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeatCoolAreaActivity extends BaseConnectedActivity implements
        LoaderManager.LoaderCallbacks, Response.ErrorListener, Response.Listener, DataRequester {
    
    private EditText nameEdit;
    /**
     * validateArea treats empty text in sensorText or scheduleText as a missing choice, so these
     * views double as the record of what was picked.
     */
    TextView sensorText;
    TextView scheduleText;
    TextView holidayScheduleText;
    
    /**
     * Created with this activity as both constructor arguments; notified after each loader result.
     */
    AreaDeviceListAdapter adapter;
    /**
     * Devices from loader 0, and their AreaState keyed by serverId in the loader's list order,
     * which is also the order they are sent in.
     */
    List heatingList;
    LinkedHashMap heatingMap;
    /**
     * The same pair for cooling, filled from loader 1.
     */
    List coolingList;
    LinkedHashMap coolingMap;
    
    ExpandableListView areaList;
    
    private LayoutInflater inflater;
    
    /**
     * The area being edited; saveArea serializes its fields into the request body.
     */
    Device area;
    /**
     * Looked up only to show their names; they stay null for a new area.
     */
    WeeklySchedule schedule;
    WeeklySchedule secondSchedule;
    View headerView;
    
    /**
     * Registered in saveArea for "loadingFinished" and unregistered in onPause.
     */
    private BroadcastReceiver finishReceiver = new FinishReceiver(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cool_area);
        
        inflater = LayoutInflater.from(this);
        
        areaList = (ExpandableListView) findViewById(R.id.areaList);
        // Inflated with areaList as parent but not attached, so list layout params apply;
        // setHeader must run here because the setText calls below use the fields it assigns.
        headerView = inflater.inflate(R.layout.heat_cool_area_add_header, areaList, false);
        setHeader(headerView);
        View footerView = inflater.inflate(R.layout.heat_cool_area_add_footer, areaList, false);
        // Header and footer are added before setAdapter, which older ListView versions require.
        areaList.addHeaderView(headerView);
        areaList.addFooterView(footerView);
        
        // Reset first because the field is static and may still hold the address of an area edited
        // earlier.
        controllerAddress = null;
        if (getIntent().hasExtra("areaId")) {
            // The "areaId" extra must name a device present in DeviceProvider, since the result is
            // dereferenced right away.
            area = DeviceProvider.getByServerId(getIntent().getStringExtra("areaId"));
            // The stored sensor reference may point at a device that no longer exists locally; it
            // is dropped in that case, otherwise its label is refreshed from the current record.
            if (area.temperatureSensor != null) {
                Device tempSensor = DeviceProvider.getByServerId(area.temperatureSensor.key);
                if (tempSensor == null) {
                    area.temperatureSensor = null;
                } else {
                    area.temperatureSensor.label = tempSensor.label;
                }
            }
            if (area.key != null) {
                controllerAddress = area.key;
            }
            
            schedule = TempScheduleTable.getByServerId(area.schedule);
            // Failures of the secondary schedule lookup, e.g. when the area has none, leave it
            // null.
            try {
                secondSchedule = TempScheduleTable.getByServerId(area.secondarySchedule);
            } catch (Exception e) {
                secondSchedule = null;
            }
        } else {
            // A new area has no serverId, so saveArea omits "id" and the loader receives a null
            // area id.
            area = new Device();
            area.productType = "HeatCoolArea";
            area.type = DeviceType.temperatureRegulationArea;
        }
        
        nameEdit.setText(area.label == null ? null : area.label);
        sensorText.setText(area.temperatureSensor == null ? null : area.temperatureSensor.toString());
        scheduleText.setText(schedule == null ? null : schedule.name);
        holidayScheduleText.setText(secondSchedule == null ? null : secondSchedule.name);
        
        // A non-positive maxTemp, such as 0 or a negative value, falls back to 10.0 before it is
        // shown.
        if (area.maxTemp <= 0) {
            area.maxTemp = 10d;
        }
        
        // The combi row is shown only for a combi sensor channel, while its text always shows
        // maxTemp with one decimal.
        if (area.temperatureSensor != null && area.temperatureSensor.version.type == ChannelType.combi) {
            headerView.findViewById(R.id.combi).setVisibility(View.VISIBLE);
        }
        ((TextView) headerView.findViewById(R.id.heat_cool_area_temp_combi)).setText(String.format("%.1f", area.maxTemp));
        
        // Empty collections give the adapter something to read until the loaders deliver.
        coolingList = new ArrayList();
        heatingList = new ArrayList();
        heatingMap = new LinkedHashMap();
        coolingMap = new LinkedHashMap();
        
        adapter = new AreaDeviceListAdapter(this, this);
        areaList.setAdapter(adapter);
        
        // The activity itself handles clicks from save, the three header selectors and the left
        // control box button.
        footerView.findViewById(R.id.save).setOnClickListener(this);
        setLeftButtonText(R.string.back);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Loaders 0 and 1 are destroyed after they deliver, so each resume creates loader 0 anew
        // and reloads both lists.
        getLoaderManager().initLoader(0, null, this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws when saveArea has not registered the receiver since the last
        // pause; that exception is swallowed here.
        try {
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {
        }
    }
    
    /**
     * Binds the header's views to fields and gives the three selectors this activity as click
     * listener; the fields stay null until it runs.
     */
    public void setHeader(View header) {
        nameEdit = (EditText) header.findViewById(R.id.name);
        nameEdit.addTextChangedListener(new NameChangeWatcher(this));
        sensorText = (TextView) header.findViewById(R.id.tempSensorText);
        scheduleText = (TextView) header.findViewById(R.id.tempScheduleText);
        holidayScheduleText = (TextView) header.findViewById(R.id.tempScheduleHolidayText);
        
        View selectorSensor = header.findViewById(R.id.tempSensor);
        selectorSensor.setOnClickListener(this);
        View selectorSchedule = header.findViewById(R.id.tempSchedule);
        selectorSchedule.setOnClickListener(this);
        View selectorScheduleHoliday = header.findViewById(R.id.tempScheduleHoliday);
        selectorScheduleHoliday.setOnClickListener(this);
        
        TextView valueDisplay = (TextView) header.findViewById(R.id.heat_cool_area_temp_combi);
        valueDisplay.setOnClickListener(new ValueClickListener(this, valueDisplay));
    }
    
    /**
     * Checks the entered values and saves the area when they are valid.
     */
    public void validateArea() {
        // Checks run in order and stop at the first failure, each showing its own toast: name,
        // duplicate name, sensor, schedule.
        if (TextUtils.isEmpty(nameEdit.getText())) {
            Toast.makeText(this, getString(R.string.nameError), Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (!TextUtils.isEmpty(area.label)) {
                // Any device with a temperature sensor counts as a clash when its label matches
                // case-insensitively, e.g. "Kitchen" against "kitchen", unless it has the same
                // serverId; an existing area may keep its own name, but a new one with a null
                // serverId never matches by id.
                List<Device> areas = Arrays.asList(DeviceProvider.getWithTemperatureSensor(Application.getAppContentResolver()));
                for (Device d : areas) {
                    if (d.label.equalsIgnoreCase(area.label) && !d.serverId.equals(area.serverId)) {
                        Toast.makeText(this, R.string.nameExist, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        }
        
        if (TextUtils.isEmpty(sensorText.getText())) {
            Toast.makeText(this, getString(R.string.heat_cool_area_empty_sensor_error), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(scheduleText.getText())) {
            Toast.makeText(this, getString(R.string.heat_cool_area_empty_schedule_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // A missing holiday schedule becomes "" so the length check in saveArea works; saveArea
        // then sends 0 for it.
        if (TextUtils.isEmpty(area.secondarySchedule)) {
            area.secondarySchedule = "";
        }
        saveArea();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                validateArea();
                break;
            case R.id.controlBoxLeft:
                this.finish();
                break;
            case R.id.tempSensor:
                SensorPickerFragment pickFrag = new SensorPickerFragment();
                pickFrag.setListener(new ModelLoadCallback(this));
                pickFrag.show(getSupportFragmentManager(), "sensorPicker");
                break;
            case R.id.tempSchedule:
                // controllerAddress is still null while no area key is known, so the
                // sensor-missing message is shown and no picker opens.
                if (controllerAddress == null) {
                    Toast.makeText(this, getString(R.string.heat_cool_area_empty_sensor_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                SchedulePickerFragment schedPickerFrag = new SchedulePickerFragment();
                schedPickerFrag.setListener(new FirstScheduleCallback(this));
                schedPickerFrag.show(getSupportFragmentManager(), "schedulePicker");
                break;
            case R.id.tempScheduleHoliday:
                if (controllerAddress == null) {
                    Toast.makeText(this, getString(R.string.heat_cool_area_empty_sensor_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                SchedulePickerFragment schedPickerFrag2 = new SchedulePickerFragment();
                schedPickerFrag2.setListener(new SecondScheduleCallback(this));
                schedPickerFrag2.show(getSupportFragmentManager(), "schedulePicker");
                break;
            default:
                break;
        }
    }
    
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Ids 0 and 1 build the same loader with the same arguments; only the id tells
        // onLoadFinished whether the result is the heating or cooling list. Other ids get null.
        return id < 2 ? new ThermostatListLoader(this, area.serverId, area.key) : null;
    }
    
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        List deviceList = (List) data;
        switch (loader.getId()) {
            case 0:
                // Copied into a new ArrayList, so later changes to the loader's list don't reach
                // heatingList.
                heatingList = new ArrayList(deviceList);
                try {
                    // A malformed saved device string stops the merge at the failing entry; the
                    // trace is printed and loading goes on.
                    applyDeviceStates(heatingList, heatingMap, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Cooling loads only after heating has arrived; loader 0 is then destroyed so it
                // does not deliver again.
                getLoaderManager().initLoader(1, null, this);
                getLoaderManager().destroyLoader(0);
                break;
            case 1:
                coolingList = new ArrayList(deviceList);
                try {
                    applyDeviceStates(coolingList, coolingMap, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getLoaderManager().destroyLoader(1);
                break;
        }
        
        // Runs after either case, so each group shows as soon as its list arrives.
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onLoaderReset(Loader loader) {
        
    }
    
    /**
     * Static, so it outlives this activity and can be read through getControllerAddress.
     */
    public static String controllerAddress = null;
    
    public static String getControllerAddress() {
        return controllerAddress;
    }
    
    
    public void saveArea() {
        // onErrorResponse dismisses this dialog; onResponse only logs the reply and does not
        // dismiss it.
        ProgressDialogManager.INSTANCE.show(R.string.addDeviceDialog, getSupportFragmentManager(), "waitDialog");
        
        // Registered again on each save and unregistered in onPause.
        registerReceiver(finishReceiver, new IntentFilter("loadingFinished"));
        
        try {
            JSONObject req = new JSONObject();
            // Only an existing area sends its id; a new area omits it.
            if (area.serverId != null) {
                req.put("id", area.serverId);
            }
            
            JSONObject devInfo = new JSONObject();
            devInfo.put("label", area.label);
            devInfo.put("product type", area.productType);
            devInfo.put("type", area.type.getLabel());
            req.put("device info", devInfo);
            
            req.put("schedule", area.schedule);
            
            // secondarySchedule must be non-null here, which validateArea ensures; when empty, the
            // number 0 is sent instead of a string.
            if (area.secondarySchedule.length() > 0) {
                req.put("schedule2", area.secondarySchedule);
            } else {
                req.put("schedule2", 0);
            }
            
            // Requires a chosen sensor: validateArea refuses to save while sensorText is empty.
            JSONObject sensor = new JSONObject();
            // Maps the sensor device id to its channel name, e.g. {"107": "temperature OUT"}.
            sensor.put(area.temperatureSensor.key, area.temperatureSensor.version.type.getLabel());
            req.put("temperature sensor", sensor);
            
            // MaxTemp is sent only for a combi channel, the same condition that shows the combi
            // row.
            if (area.temperatureSensor != null && area.temperatureSensor.version.type == ChannelType.combi) {
                req.put("MaxTemp", area.maxTemp);
            }
            
            // Only devices marked added are sent, each with its central source flag.
            req.put("heating devices", buildDeviceArray(heatingMap));
            req.put("cooling devices", buildDeviceArray(coolingMap));
            
            String url = "http://" + area.key + "/api/devices";
            RequestSender.INSTANCE.sendJson(Request.Method.POST, req, url, this, this);
        } catch (JSONException e) {
            // A JSON build failure takes the error path with a null error, which dismisses the
            // dialog and shows the failure toast.
            onErrorResponse(null);
        }
    }
    
    /**
     * Turns a serverId to AreaState map into an array of {"id", "central source"} objects for
     * added entries only, in map order; e.g. "5" added with central source true and "6" not added
     * gives [{"id":"5","central source":true}]. It is used for cooling as well as heating.
     */
    private static JSONArray buildDeviceArray(LinkedHashMap heatingMap) throws JSONException {
        JSONArray heatingArray = new JSONArray();
        for (Object o : heatingMap.keySet()) {
            String id = (String) o;
            AreaState callback = ((AreaState) heatingMap.get(id));
            if (callback.added) {
                JSONObject dev = new JSONObject();
                dev.put("id", id);
                dev.put("central source", callback.centralSource);
                heatingArray.put(dev);
            }
        }
        return heatingArray;
    }
    
    /**
     * Makes one AreaState per loaded device, keyed by serverId, with heat set to !cool. A device
     * listed in the area's saved JSON gets added = true and its saved central source flag.
     * stateMap is not cleared first, so on a reload entries with the same serverId are replaced
     * and any others stay; saved ids that are not in the loaded list get no entry and drop out on
     * the next save.
     */
    private void applyDeviceStates(List deviceList, LinkedHashMap stateMap, boolean cool) throws JSONException {
        
        
        HashMap map = new HashMap();
        // The saved list for this kind is read only when its string is non-empty; otherwise
        // every device starts unadded.
        String saved = cool ? area.coolingDevices : area.heatingDevices;
        if (!TextUtils.isEmpty(saved)) {
            JSONArray devicesArray = new JSONArray(saved);
            for (int i = 0, j = devicesArray.length(); i < j; i++) {
                JSONObject deviceObj = devicesArray.getJSONObject(i);
                // Each saved entry looks like {"id":"5","central source":true}; a missing key
                // throws JSONException to the caller.
                map.put(deviceObj.getString("id"), deviceObj.getBoolean("central source"));
            }
        }
        
        for (Object o : deviceList) {
            Device dev = (Device) o;
            AreaState state = new AreaState();
            state.heat = !cool;
            if (map.containsKey(dev.serverId)) {
                state.added = true;
                state.centralSource = (Boolean) map.get(dev.serverId);
            }
            stateMap.put(dev.serverId, state);
        }
    }
    
    @Override
    public void executeWithValues(DataType type, Object... params) {
        
    }
    
    @Override
    public void executeWithValue(DataType type, Object params) {
        
    }
    
    /**
     * Also called with null from saveArea; error is never read, so null is accepted.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        ProgressDialogManager.INSTANCE.dismiss();
        Toast.makeText(this, R.string.heat_cool_area_failed_add, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void onResponse(Object response) {
        // The cast expects the request to deliver a JSONObject body.
        logResponse((JSONObject) response);
    }
    
    public void logResponse(JSONObject response) {
        Logger.log(getClass(), response.toString());
    }
    
    /**
     * For a combi channel the dialog edits maxTemp within ConfigLoader's upper and lower limits;
     * for any other channel it edits temperatureOffset within the offset range. Requires
     * area.temperatureSensor to be set. OK hands the picker and target view to
     * AreaTemperatureDialogListener, and cancel does nothing.
     */
    void showTemperaturePicker(final TextView dialogValue) {
        HeatTempPicker picker = (HeatTempPicker) LayoutInflater.from(this).inflate(R.layout.heat_temp_picker, null);
        if (area.temperatureSensor.version.type == ChannelType.combi) {
            picker.setTemperature(area.maxTemp);
            picker.setMaxTemp(ConfigLoader.upperLimit);
            picker.setMinTemp(ConfigLoader.lowerLimit);
        } else {
            picker.setTemperature(area.temperatureOffset);
            picker.setMaxTemp(ConfigLoader.getTemperatureOffsetMax());
            picker.setMinTemp(ConfigLoader.getTemperatureOffsetMin());
        }
        // Limits the integer text to three characters, enough for "-10" or "100".
        picker.setMaxLength(3);
        new AlertDialog.Builder(this)
                .setView(picker)
                .setTitle(R.string.temp_schedule_pick_temperature)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new AreaTemperatureDialogListener(this, picker, dialogValue))
                .show();
    }
    
}
