/*
 * Screen for editing the time slots of a weekly heating schedule and saving it to a controller
 * over HTTP. On creation it loads the schedule from a serialized extra or from a schedule id
 * resolved by HeatScheduleTimeView, or starts a new one, and hands it to that view. Edit dialogs
 * report back through run(), which forwards slot selections and updates to the view. Save turns
 * the view's schedule into JSON, shows a wait dialog, registers LoadingFinishedReceiver and posts
 * the JSON; the receiver later dismisses the dialog and returns to HeatSettingActivity, while
 * onPause dismisses the dialog and unregisters the receiver.
 */
package cz.dratemex.ihcmarf.heating;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.activity.BaseConnectedActivity;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.dratemex.ihcmarf.dispatch.ActionExecutor;
import cz.dratemex.ihcmarf.dispatch.ScheduleAction;
import cz.dratemex.ihcmarf.model.DaySchedule;
import cz.dratemex.ihcmarf.model.ModeStep;
import cz.dratemex.ihcmarf.model.Sample;
import cz.dratemex.ihcmarf.model.WeeklySchedule;
import cz.dratemex.ihcmarf.network.RequestSender;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeatScheduleTimeActivity extends BaseConnectedActivity implements ActionExecutor {

    private HeatScheduleTimeView timeView;
    private WeeklySchedule schedule;
    private ViewFlipper viewFlipper;
    private BroadcastReceiver returnReceiver;

    public HeatScheduleTimeActivity() {
        this.returnReceiver = new LoadingFinishedReceiver(this);
    }

    /**
     * Callback from the edit dialog. deleteTimeSchedule passes two Integers on to selectEntry.
     * addCurrentDaySchedule passes a ModeStep and an Integer, optionally followed by a second
     * Integer. Any other action is ignored.
     */
    public void run(ScheduleAction action, Object... data) {
        switch (action) {
            case deleteTimeSchedule:
                timeView.selectEntry(((Integer) data[0]).intValue(), ((Integer) data[1]).intValue());
                break;
            case addCurrentDaySchedule:
                // The argument count picks the target: (step, a, b) goes to updateEntryOnDay,
                // while (step, a) goes to updateEntry.
                if(data.length > 2) {
                    timeView.updateEntryOnDay((ModeStep) data[0], ((Integer) data[1]).intValue(),((Integer) data[2]).intValue());
                }
                else timeView.updateEntry((ModeStep) data[0], ((Integer) data[1]).intValue());
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_heat_schedule_time);
        this.timeView = (HeatScheduleTimeView)this.findViewById(R.id.time_schedule_view);
        this.setLeftButtonText(R.string.back);
        // A serialized schedule takes precedence over a scheduleId, and a new empty schedule is
        // created only when neither extra is present.
        if(this.getIntent().hasExtra("schedule")) {
            this.schedule = (WeeklySchedule)this.getIntent().getSerializableExtra("schedule");
            this.timeView.setTempSchedule(this.schedule);
        }else if (this.getIntent().hasExtra("scheduleId")){
            // With an empty scheduleId nothing is loaded, and the schedule field stays null until
            // save reads it from the view.
            if(!this.getIntent().getStringExtra("scheduleId").isEmpty()) {
                this.timeView.setTempScheduleById(this.getIntent().getStringExtra("scheduleId"));
                // The view resolves the id, so the activity reads the resulting schedule back from
                // it.
                this.schedule = timeView.getTempSchedule();
            }
        }else{
            this.schedule = new WeeklySchedule();
            this.timeView.setTempSchedule(this.schedule);
        }
        // Flipper holding the button rows; setDisplayedPage switches between its child 0 and child
        // 1.
        this.viewFlipper = (ViewFlipper)this.findViewById(R.id.AddAndSaveAndOk);
        this.findViewById(R.id.add).setOnClickListener(this);
        this.findViewById(R.id.save).setOnClickListener(this);
        this.findViewById(R.id.ok).setOnClickListener(this);
    }

    /**
     * Shows child 1 when second is true and child 0 otherwise; the ok handler uses false to return
     * to the first row.
     */
    public void setDisplayedPage(boolean second) {
        if(second) {
            this.viewFlipper.setDisplayedChild(1);
        } else {
            this.viewFlipper.setDisplayedChild(0);
        }

    }

    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ok:
                // Selected days are saved before the selection is cleared, and then the flipper
                // goes back to its first page.
                this.timeView.saveSelectedDays();
                this.timeView.clearSelection();
                this.setDisplayedPage(false);
                return;

            case R.id.save:
                try {
                    // The view's current temp schedule replaces the field set in onCreate, so the
                    // save sends whatever the view holds now. A JSONException is only printed.
                    this.schedule = this.timeView.getTempSchedule();
                    this.saveSchedule();
                    return;
                } catch(JSONException e) {
                    e.printStackTrace();
                    return;
                }
            case R.id.add:
                // Opens the edit dialog with no slot and positions of -1. This activity is set as
                // its listener.
                HeatScheduleEditDialog d = HeatScheduleEditDialog.newInstance(this.timeView.getTempSchedule(), (ModeStep)null, -1, -1, false);
                d.setListener((ActionExecutor) this);
                d.show(this.getSupportFragmentManager(), "timeScheduleDialog");
                return;
            // The left control box closes this screen.
            case R.id.controlBoxLeft:
                this.finish();
                return;
            default:
        }
    }

    /**
     * The wait dialog is dismissed and the receiver unregistered whenever the screen leaves the
     * foreground. unregisterReceiver throws IllegalArgumentException when no save has registered
     * the receiver, and that exception is ignored.
     */
    public void onPause() {
        super.onPause();
        ProgressDialogManager.INSTANCE.dismiss();

        try {
            this.unregisterReceiver(this.returnReceiver);
        } catch (IllegalArgumentException ignored) {
        }

    }

    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * Called by LoadingFinishedReceiver once loading has finished, to bring HeatSettingActivity
     * forward.
     */
    public void returnToSettings() {
        this.startActivity((new Intent(this, HeatSettingActivity.class)).setFlags(67108864));
    }

    /**
     * Builds the request body. It holds an id (only when the schedule has a label), hysteresis
     * from defaultTemperature and label from name. It also holds a modes object keyed by each
     * point's rank with min and max ranges, and a schedule object mapping each day name to its
     * list of duration and mode steps.
     */
    private void saveSchedule() throws JSONException {
        ProgressDialogManager.INSTANCE.show(R.string.temp_schedule_dialog_wait_tile, this.getSupportFragmentManager(), "waitDialog");
        // The receiver is registered before the request is sent, so a loadingFinished broadcast
        // that follows the request is caught.
        this.registerReceiver(this.returnReceiver, new IntentFilter("loadingFinished"));
        JSONObject group = new JSONObject();
        if(this.schedule.label != null) {
            group.put("id", this.schedule.label);
        }

        group.put("hysteresis", this.schedule.defaultTemperature);
        group.put("label", this.schedule.name);
        JSONObject modes = new JSONObject();
        Iterator pointIterator = Arrays.asList(this.schedule.temperaturePoints).iterator();

        while(pointIterator.hasNext()) {
            Sample point = (Sample)pointIterator.next();
            JSONObject range = new JSONObject();
            range.put("min", point.x);
            range.put("max", point.y);
            // JSONObject.put replaces an existing key. For example, two points of rank 2 leave
            // only the later point's min and max.
            modes.put(String.valueOf(point.rank), range);
        }

        group.put("modes", modes);
        JSONObject days = new JSONObject();
        Iterator dayIterator = this.schedule.days.iterator();

        while(dayIterator.hasNext()) {
            DaySchedule daySchedule = (DaySchedule)dayIterator.next();
            JSONArray slotArray = new JSONArray();
            Iterator slotIterator = daySchedule.slots.iterator();

            while(slotIterator.hasNext()) {
                ModeStep slot = (ModeStep)slotIterator.next();
                JSONObject stepJson = new JSONObject();
                // Keep the stored duration in line with the slot's start and end
                if(slot.duration == 0 || slot.duration != slot.end - slot.start) {
                    // For example, start 360 and end 480 with a stored duration of 0 or 100 give a
                    // duration of 120. The slot object itself is changed, not only the JSON.
                    slot.duration = slot.end - slot.start;
                }

                stepJson.put("duration", slot.duration);
                stepJson.put("mode", slot.mode);
                slotArray.put(stepJson);
            }

            // Day names are keys, so a repeated day name keeps only the last day's slot array.
            days.put(daySchedule.name, slotArray);
        }

        group.put("schedule", days);
        // The host part of the endpoint comes from the schedule's description field.
        String url = "http://" + this.schedule.description + "/api/temperature/schedules";
        // Sends the body with method code 1. The error listener dismisses the wait dialog and
        // shows a failure toast.
        RequestSender.INSTANCE.sendJson(1, group, url, new SaveSuccessListener(this), new SaveErrorListener(this));
    }
}
