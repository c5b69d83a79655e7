/*
 * Edits one time schedule and posts it to the server. onCreate loads the profile from the intent
 * into DeviceScheduleTimeView. The add button opens an edit dialog whose results come back through
 * run, which updates the view. Save serializes the profile to JSON and posts it;
 * SaveScheduleResponse and SaveErrorListener handle the reply, and SaveFinishedReceiver returns to
 * the list after a "loadingFinished" broadcast. The back key and the left button both ask before
 * finishing without saving.
 */
package cz.dratemex.ihcmarf.device_schedule;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

import com.android.volley.Request;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.activity.BaseConnectedActivity;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.dratemex.ihcmarf.dispatch.ActionExecutor;
import cz.dratemex.ihcmarf.dispatch.ScheduleAction;
import cz.dratemex.ihcmarf.model.DaySchedule2;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.OutputLevel;
import cz.dratemex.ihcmarf.model.OutputProfile;
import cz.dratemex.ihcmarf.model.OutputType;
import cz.dratemex.ihcmarf.model.TimeSegment;
import cz.dratemex.ihcmarf.network.RequestSender;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceScheduleTimeActivity extends BaseConnectedActivity implements ActionExecutor {

    private DeviceScheduleTimeView timeView;
    private ViewFlipper flipper;
    /**
     * Not read or changed in this class.
     */
    private int currentPage = 0;
    /**
     * The profile being edited; SaveScheduleResponse shares it and compares its items with
     * extraItems after a save.
     */
    OutputProfile schedule;
    /**
     * Registered only while a save is in progress; created once so onPause can unregister the same
     * instance.
     */
    private BroadcastReceiver saveReceiver = new SaveFinishedReceiver(this);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_schedule_time);
        timeView = (DeviceScheduleTimeView) findViewById(R.id.time_schedule_view);
        setLeftButtonText(R.string.back);
        // A whole profile passed in the intent wins over an id; with neither, a new empty profile
        // is edited.
        if (getIntent().hasExtra("deviceSchedule")) {
            schedule = (OutputProfile) getIntent().getSerializableExtra("deviceSchedule");
            timeView.setDeviceSchedule(schedule);
        } else if (getIntent().hasExtra("scheduleId")) {
            // With an empty id, schedule stays null and the view gets no profile.
            if (!getIntent().getStringExtra("scheduleId").isEmpty()) {
                timeView.setDeviceScheduleById(getIntent().getStringExtra("scheduleId"));
                schedule = timeView.getDeviceSchedule();
            }
        } else {
            schedule = new OutputProfile();
            timeView.setDeviceSchedule(schedule);
        }
        // The flipper switches between the add/save buttons and the ok button, see setSavingState.
        flipper = (ViewFlipper) findViewById(R.id.AddAndSaveAndOk);
        findViewById(R.id.add).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ProgressDialogManager.INSTANCE.dismiss();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which is the case unless a save was started.
        try {
            unregisterReceiver(saveReceiver);
        } catch (IllegalArgumentException consumed) {
        }
    }

    /**
     * true shows flipper child 1 and false shows child 0; in this class only the ok button calls
     * it.
     */
    public void setSavingState(final boolean savingState) {
        if (savingState) {
            flipper.setDisplayedChild(1);
        } else {
            flipper.setDisplayedChild(0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add:
                // A null segment with -1 indexes opens the dialog for a new segment; its results
                // arrive through run.
                TempScheduleEditDialog dialog = TempScheduleEditDialog.newInstance(timeView.getDeviceSchedule(), null, -1, -1, false);
                dialog.setActionHandler(this);
                dialog.show(getSupportFragmentManager(), "timeScheduleDialog");
                break;
            case R.id.save:
                try {
                    // The view's current profile is taken again so that edits made since onCreate
                    // are saved.
                    schedule = timeView.getDeviceSchedule();
                    saveSchedule();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ok:
                // Applies the view's pending edit, drops the selection and restores the normal
                // buttons.
                timeView.saveSchedule();
                timeView.clearSelection();
                setSavingState(false);
                break;
            // The left control button offers the same exit confirmation as the back key.
            case R.id.controlBoxLeft:
                new AlertDialog.Builder(this)
                        .setMessage(R.string.backButtonDialog)
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new ExitConfirmListener(this))
                        .create()
                        .show();
                break;
        }
    }

    @Override
    public void run(final ScheduleAction action, final Object... params) {
        switch (action) {
            case addCurrentDaySchedule:
                // Three parameters carry a segment and two integers for updateRangeOnDay; two
                // carry a segment and one integer for updateRange. The parameters are cast without
                // checks, so callers must pass these types.
                if (params.length > 2) {
                    timeView.updateRangeOnDay((TimeSegment) params[0], ((Integer) params[1]).intValue(), ((Integer) params[2]).intValue());
                } else {
                    timeView.updateRange((TimeSegment) params[0], ((Integer) params[1]).intValue());
                }
                break;
            case deleteTimeSchedule:
                // Selects in the view the row given by the two integers.
                timeView.selectRow(((Integer) params[0]).intValue(), ((Integer) params[1]).intValue());
                break;
        }
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.backButtonDialog)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new ExitDialogListener(this))
                .create()
                .show();
    }

    public void openScheduleList() {
        // CLEAR_TOP returns to an existing list activity instead of stacking a new one over this
        // screen.
        startActivity(new Intent(this, DeviceSettingsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void saveSchedule() throws JSONException {
        // The wait dialog stays up until SaveFinishedReceiver or onPause dismisses it.
        ProgressDialogManager.INSTANCE.show(R.string.device_schedule_dialog_wait_tile, getSupportFragmentManager(), "waitDialog");
        registerReceiver(saveReceiver, new IntentFilter("loadingFinished"));
        JSONObject item = new JSONObject();
        // A profile without an alias is sent without an id.
        if (schedule.alias != null) {
            item.put("id", schedule.alias);
        }
        item.put("label", schedule.name);
        JSONObject modes = new JSONObject();
        // Each level becomes an object under "modes", keyed by its level number. The fields depend
        // on the output type, and value must parse as an integer for dimming, rgb and white.
        for (OutputLevel m : schedule.levels) {
            JSONObject o = new JSONObject();
            // The object is put before it is filled; the later puts fill the same instance.
            modes.put(String.valueOf(m.level), o);
            if (schedule.type == OutputType.diming_type) {
                o.put("value", Integer.parseInt(m.value));
                modes.put(String.valueOf(m.level), o);

            } else if (schedule.type == OutputType.rgb) {
                o.put("brightness", Integer.parseInt(m.value));
                o.put("R", m.red);
                o.put("G", m.green);
                o.put("B", m.blue);
            } else if (schedule.type == OutputType.white) {
                o.put("brightness", Integer.parseInt(m.value));
                o.put("white", m.white);
            } else {
                // For switch schedules level 2 is also written under key "0", so that level
                // appears under both "2" and "0".
                if (schedule.type == OutputType.switch_type && m.level == 2) {
                    o.put("value", m.value);
                    modes.put(String.valueOf(0), o);
                } else {
                    o.put("value", m.value);
                    modes.put(String.valueOf(m.level), o);
                }
            }
        }
        item.put("modes", modes);
        JSONObject daysSchedule = new JSONObject();
        for (DaySchedule2 day : schedule.days) {
            JSONArray segments = new JSONArray();
            for (TimeSegment segment : (ArrayList<TimeSegment>) day.segments) {
                // Duration is recomputed whenever it is zero or disagrees with the bounds, e.g.
                // start 360 and end 480 give 120; the profile's segment is changed in place.
                if (segment.duration == 0 || (segment.duration != segment.end - segment.start)) {
                    segment.duration = segment.end - segment.start;
                }
                JSONObject o = new JSONObject();
                o.put("duration", segment.duration);
                // Switch segments in mode 2 are sent as mode 0, matching the key change for
                // levels.
                if (schedule.type == OutputType.switch_type && segment.mode == 2) {
                    o.put("mode", 0);
                } else {
                    o.put("mode", segment.mode);
                }
                segments.put(o);
            }
            // Each day name maps to an array of that day's segments in list order.
            daysSchedule.put(day.dayName, segments);
        }
        item.put("schedule", daysSchedule);
        JSONArray devices = new JSONArray();
        for (Device device : schedule.items) {
            devices.put(device.serverId);
        }
        item.put("devices", devices);
        item.put("type", OutputType.toName(schedule.type));
        // The profile's comment field supplies the host; the request is a POST to the schedules
        // collection even when an id is included.
        String url = "http://" + schedule.comment + "/api/automat/schedules";
        RequestSender.INSTANCE.sendJson(Request.Method.POST, item, url, new SaveScheduleResponse(this), new SaveErrorListener(this));
    }

}
