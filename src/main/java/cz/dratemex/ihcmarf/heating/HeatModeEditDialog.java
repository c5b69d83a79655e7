/*
 * Edits or creates one time slot of a heating schedule: a from and to time taken in seconds from
 * two pickers, plus a mode from a mode picker. newInstance puts its inputs into fragment
 * arguments, onCreate reads them back, and buildView fills the pickers from the existing slot.
 * Save and erase report to the ActionExecutor given to setListener and then dismiss the dialog.
 * Saving turns both times into minutes of the day, and a slot whose end is not after its start is
 * split at midnight into a current-day part and a next-day part. Without a listener, both buttons
 * only close the dialog.
 */
package cz.dratemex.ihcmarf.heating;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.dispatch.ActionExecutor;
import cz.dratemex.ihcmarf.dispatch.ScheduleAction;
import cz.dratemex.ihcmarf.model.ModeStep;
import cz.dratemex.ihcmarf.view.HeatModePickerView;
import cz.dratemex.ihcmarf.view.NumberPicker;
import cz.dratemex.ihcmarf.view.OnIntValueListener;

public class HeatModeEditDialog extends DialogFragment
        implements View.OnClickListener, OnIntValueListener {

    /**
     * Mode number written into saved slots. It is 1 for a new slot, copied from the slot when
     * editing, and replaced by onIntValueChanged.
     */
    private int mode;
    private ModeStep schedule;
    private int position;
    private HeatModePickerView modePicker;
    /**
     * Receives the add and delete actions. It may stay null, and then nothing is sent.
     */
    private ActionExecutor listener;
    private boolean limitEditing;

    /**
     * Packs the slot (null for a new one), its list position and the editing limit into the
     * fragment arguments so they survive fragment re-creation. onCreate reads them back under the
     * same keys.
     */
    public static HeatModeEditDialog newInstance(ModeStep schedule, int position, boolean limitEditing) {
        HeatModeEditDialog frag = new HeatModeEditDialog();
        Bundle args = new Bundle();
        args.putSerializable("mode", schedule);
        args.putInt("position", position);
        args.putBoolean("limitEditing", limitEditing);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.schedule = (ModeStep) getArguments().getSerializable("mode");
        this.position = getArguments().getInt("position");
        this.mode = schedule == null ? 1 : schedule.mode;
        this.limitEditing = getArguments().getBoolean("limitEditing");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnDismissListener(this);

        View root = this.buildView();
        dialog.setContentView(root);
        // Width is 550 dp converted to pixels by Application.dpToPx, and height fills the parent.
        int w = (int) Application.dpToPx(550);
        dialog.getWindow().setLayout(w, LayoutParams.MATCH_PARENT);

        return dialog;
    }

    private View buildView() {
        // main view
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.heat_schedule_edit_dialog, null);

        // time pickers
        NumberPicker fromPicker = (NumberPicker) root.findViewById(R.id.fromPicker);
        // Both pickers cover one day in seconds, from 0 to 86400 (24:00).
        fromPicker.setMinSeconds(0);
        fromPicker.setMaxSeconds(3600 * 24);

        NumberPicker toPicker = (NumberPicker) root.findViewById(R.id.toPicker);
        toPicker.setMinSeconds(0);
        toPicker.setMaxSeconds(3600 * 24);

        // A new slot has nothing to erase, so the erase button and its divider are hidden.
        if (this.schedule == null) {
            // new
            root.findViewById(R.id.eraseBtn).setVisibility(View.GONE);
            root.findViewById(R.id.divider).setVisibility(View.GONE);

            this.mode = 1;
        } else {
            // edit
            fromPicker.setSeconds(this.schedule.start * 60);
            toPicker.setSeconds(this.schedule.end * 60);
            // Times and erase are locked, but the mode picker and the save button stay active.
            if (limitEditing) {
                toPicker.setEnabled(false);
                fromPicker.setEnabled(false);
                root.findViewById(R.id.eraseBtn).setEnabled(false);
            }

            this.mode = this.schedule.mode;
        }

        // heating picker
        this.modePicker = (HeatModePickerView) root.findViewById(R.id.heatModePicker);
        this.modePicker.setMode(this.mode);
        // The picker reports each change through onIntValueChanged.
        this.modePicker.setOnHeatModeChangeListener(this);

        // listeners
        root.findViewById(R.id.saveBtn).setOnClickListener(this);
        root.findViewById(R.id.eraseBtn).setOnClickListener(this);

        return root;
    }

    @Override
    public void onIntValueChanged(int newValue) {
        // heat mode picker updated
        this.modePicker.setMode(newValue);
        this.mode = newValue;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saveBtn:
                try {
                    this.saveSchedule();
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), R.string.temp_schedule_dialog_error_wrong_time, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.eraseBtn:
                if (this.listener != null) {
                    // Deletes the slot at the position given to newInstance; the dialog closes
                    // even without a listener.
                    this.listener.run(ScheduleAction.deleteTimeSchedule, this.position);
                }
                this.dismissAllowingStateLoss();
                break;
        }

    }

    private void saveSchedule() {
        NumberPicker fromPicker = (NumberPicker) getDialog().findViewById(R.id.fromPicker);
        // Splits picker seconds into whole hours and leftover minutes and drops the seconds below
        // a minute, so 27059 s gives 7 h and 30 min.
        int hFrom = fromPicker.getSeconds() / 3600;
        int mFrom = (fromPicker.getSeconds() - (hFrom * 3600)) / 60;

        // Minutes of the day may reach 1440 (24:00) but no more, and anything above shows the
        // wrong-time toast and keeps the dialog open.
        if (hFrom * 60 + mFrom > 1440) {
            Toast.makeText(getActivity(), R.string.temp_schedule_dialog_error_wrong_time, Toast.LENGTH_SHORT).show();
            return;
        }


        NumberPicker toPicker = (NumberPicker) getDialog().findViewById(R.id.toPicker);
        int hTo = toPicker.getSeconds() / 3600;
        int mTo = (toPicker.getSeconds() - (hTo * 3600)) / 60;

        if (hTo * 60 + mTo > 1440) {
            Toast.makeText(getActivity(), R.string.temp_schedule_dialog_error_wrong_time, Toast.LENGTH_SHORT).show();
            return;
        }

        // An end at or before the start wraps past midnight, so 22:00 to 06:00 (1320 to 360
        // minutes) is split. Equal times cover a full 24 hours.
        if (hTo * 60 + mTo <= hFrom * 60 + mFrom) {
            // spread schedule over two days
            this.addSplitSchedule(hFrom, mFrom, hTo, mTo);
        } else {
            // single day schedule
            this.addSchedule(hFrom, mFrom, hTo, mTo);

        }

        // Reached after either branch; only the range checks above keep the dialog open.
        this.dismissAllowingStateLoss();
    }

    private void addSchedule(int hFrom, int mFrom, int hTo, int mTo) {
        // single day schedule
        this.schedule = new ModeStep();
        this.schedule.mode = this.mode;
        this.schedule.start = hFrom * 60 + mFrom;
        this.schedule.end = hTo * 60 + mTo;
        // Always positive here, because saveSchedule sends any end at or before the start to
        // addSplitSchedule.
        this.schedule.duration = this.schedule.end - this.schedule.start;

        if (this.listener != null) {
            this.listener.run(ScheduleAction.addCurrentDaySchedule, this.schedule, position);
        }
    }

    private void addSplitSchedule(int hFrom, int mFrom, int hTo, int mTo) {
        // current day schedule
        this.schedule = new ModeStep();
        this.schedule.mode = this.mode;
        this.schedule.start = hFrom * 60 + mFrom;
        // Runs from the start to midnight, so a start of 22:00 gives 1320 to 1440 with a duration
        // of 120.
        this.schedule.end = 1440; // end of the current day (24:00)
        this.schedule.duration = this.schedule.end - this.schedule.start;
        if (this.listener != null) {
            this.listener.run(ScheduleAction.addCurrentDaySchedule, this.schedule, position);
        }

        // next day schedule
        this.schedule = new ModeStep();
        this.schedule.mode = this.mode;
        this.schedule.start = 0; // 0 is min in next day (00:00)
        this.schedule.end = hTo * 60 + mTo;
        this.schedule.duration = this.schedule.end - this.schedule.start;
        // An end of 00:00 leaves a zero duration and nothing is sent. The next-day part goes out
        // with position -1, not the edited position.
        if (this.listener != null && this.schedule.duration != 0) {
            this.listener.run(ScheduleAction.addNextDaySchedule, this.schedule, -1);
        }
    }

    public void setListener(ActionExecutor executor) {
        this.listener = executor;
    }
}
