/*
 * Builds the slot editor as an expandable list: a header with the day, from and to selectors, the
 * mode rows from HeatModeListAdapter, and a footer with delete and save. The mode rows come from
 * the day schedule's temperaturePoints. Selected values are kept in dayIndex, fromSeconds and
 * toSeconds until save. Save checks the day and both times, converts them to minutes, sends one
 * slot (or two when the slot crosses midnight) to the ActionExecutor, and then dismisses. Delete
 * sends the slot position and weekday instead.
 */
package cz.dratemex.ihcmarf.heating;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.dispatch.ActionExecutor;
import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;
import cz.dratemex.ihcmarf.dispatch.ScheduleAction;
import cz.dratemex.ihcmarf.model.ModeStep;
import cz.dratemex.ihcmarf.model.WeeklySchedule;
import cz.dratemex.ihcmarf.view.ItemPickerDialogFragment;
import cz.dratemex.ihcmarf.view.TimePickerDialogFragment;

/**
 * Dialog for a time slot with a weekday, start, end and a mode chosen from a list. Day and times
 * come from separate picker dialogs and arrive through executeWithValue.
 */
public class HeatScheduleEditDialog extends DialogFragment
        implements View.OnClickListener, DataRequester {

    /**
     * Label resources in weekday order starting Monday; dayIndex indexes this array, so 0 is
     * Monday and 6 is Sunday.
     */
    private static final int[] DAY_NAMES = {
      R.string.temp_schedule_monday,
      R.string.temp_schedule_tuesday,
      R.string.temp_schedule_wednesday,
      R.string.temp_schedule_thursday,
      R.string.temp_schedule_friday,
      R.string.temp_schedule_saturday,
      R.string.temp_schedule_sunday,
    };

    private ExpandableListView listView;
    /**
     * Start and end in seconds since midnight. Both stay 0 for a new slot until a time is picked.
     */
    private int fromSeconds;
    private int toSeconds;
    /**
     * Mode number written into saved slots; 1 for a new slot.
     */
    int mode;
    private ModeStep schedule;
    private int position;
    private ActionExecutor listener;
    private TextView dayText;

    /**
     * Source of the mode list, whose temperaturePoints become the adapter's rows.
     */
    private WeeklySchedule daySchedule;
    // index of the selected mode in the list (mode - 1)
    int modeIndex;

    /**
     * day is an index into DAY_NAMES, or -1 when no weekday has been chosen yet.
     */
    public static HeatScheduleEditDialog newInstance(WeeklySchedule daySchedule, ModeStep schedule, int day, int position, boolean limitEditing) {
        HeatScheduleEditDialog frag = new HeatScheduleEditDialog();
        Bundle args = new Bundle();
        args.putSerializable("schedule", daySchedule);
        args.putSerializable("mode", schedule);
        args.putInt("dayPosition", day);
        args.putInt("position", position);
        args.putBoolean("limitEditing", limitEditing);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.daySchedule = (WeeklySchedule) getArguments().getSerializable("schedule");
        this.schedule = (ModeStep) getArguments().getSerializable("mode");
        // dayIndex is declared further down beside executeWithValue and must be set here before
        // buildView reads it.
        dayIndex = getArguments().getInt("dayPosition");
        this.position = getArguments().getInt("position");
        this.mode = this.schedule == null ? 1 : this.schedule.mode;
        // Mode numbers start at 1 and list rows start at 0, so mode 3 highlights row 2.
        modeIndex = this.mode - 1;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnDismissListener(this);

        // Runs after onCreate, because buildView needs daySchedule for the adapter and dayIndex
        // for the header.
        View root = this.buildView();
        dialog.setContentView(root);

        return dialog;
    }

    private View buildView() {
        // main view
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.heat_schedule_edit_dialog_new, null, false);

        this.listView = (ExpandableListView)root.findViewById(R.id.list);
        // Header and footer are inflated against the list so their layout parameters suit it.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.heat_schedule_edit_dialog_header, this.listView, false);
        this.bindHeader(header);

        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.heat_schedule_edit_dialog_footer, this.listView, false);
        this.bindFooter(footer);

        this.listView.addHeaderView(header);
        this.listView.addFooterView(footer);

        adapter = new HeatModeListAdapter(this, getActivity(), this.daySchedule.temperaturePoints);
        this.listView.setAdapter(adapter);

        return root;
    }

    /**
     * Set in buildView and null until the dialog content is built.
     */
    HeatModeListAdapter adapter;

    private void bindHeader(View header) {
        // listeners
        header.findViewById(R.id.selectDay).setOnClickListener(this);
        header.findViewById(R.id.selectFrom).setOnClickListener(this);
        header.findViewById(R.id.selectTo).setOnClickListener(this);

        this.dayText = (TextView)header.findViewById(R.id.selectDayText);
        // With -1 the label keeps its layout text until a day is picked.
        if (this.dayIndex != -1) this.dayText.setText(DAY_NAMES[this.dayIndex]);

        // Stored minutes are shown as HH:MM, so start 450 gives 27000 s, h 7, m 30 and the label
        // 07:30.
        if (this.schedule != null) {
            this.fromSeconds = this.schedule.start * 60;
            int h = this.fromSeconds / 3600;
            int m = (this.fromSeconds - h * 3600) / 60;
            ((TextView)header.findViewById(R.id.selectFromText)).setText(String.format("%02d", h) + ":" + String.format("%02d", m));

            this.toSeconds = this.schedule.end * 60;
            h = this.toSeconds / 3600;
            m = (this.toSeconds - h * 3600) / 60;
            ((TextView)header.findViewById(R.id.selectToText)).setText(String.format("%02d", h) + ":" + String.format("%02d", m));
        }
    }

    private void bindFooter(View footer) {
        footer.findViewById(R.id.delete).setOnClickListener(this);
        footer.findViewById(R.id.save).setOnClickListener(this);

        // A slot that does not exist yet cannot be deleted, so the delete button is hidden.
        if (this.schedule == null) {
            footer.findViewById(R.id.delete).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                try {
                    this.saveSchedule();
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), R.string.temp_schedule_dialog_error_wrong_time, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.selectDay:
                String[] days = new String[DAY_NAMES.length];
                for (int i = 0; i < DAY_NAMES.length; i++) {
                    // The picker receives localized names. executeWithValue maps the chosen string back to
                    // an index by comparing it case-insensitively with these same strings.
                    days[i] = this.getString(DAY_NAMES[i]);
                }
                ItemPickerDialogFragment dayPicker = ItemPickerDialogFragment.newInstance(days, DataType.days);
                dayPicker.setSelectionListener(this);
                dayPicker.show(this.getFragmentManager(), "dayPicker");
                break;
            case R.id.delete:
                if (this.listener != null) {
                    // Deletes by slot position within the selected weekday; the dialog closes even
                    // without a listener.
                    this.listener.run(ScheduleAction.deleteTimeSchedule, this.position, this.dayIndex);
                }
                this.dismissAllowingStateLoss();
                break;
            case R.id.selectFrom:
                // The picker opens at the current value and answers with DataType.fromTime.
                TimePickerDialogFragment fromPicker = TimePickerDialogFragment.newInstance(DataType.fromTime, this.fromSeconds);
                fromPicker.setListener(this);
                fromPicker.show(getFragmentManager(), "fromPicker");
                break;
            case R.id.selectTo:
                TimePickerDialogFragment toPicker = TimePickerDialogFragment.newInstance(DataType.toTime, this.toSeconds);
                toPicker.setListener(this);
                toPicker.show(getFragmentManager(), "toPicker");
                break;
        }
    }

    private void saveSchedule() {
        // Without a weekday, a hint is shown and the dialog stays open.
        if (this.dayIndex == -1) {
            Toast.makeText(getActivity(), R.string.setDay, Toast.LENGTH_SHORT).show();
            return;
        }

        int hFrom = this.fromSeconds / 3600;
        int mFrom = (this.fromSeconds - (hFrom * 3600)) / 60;

        // 24:00 (1440 minutes) is the latest accepted time.
        if (hFrom * 60 + mFrom > 1440) {
            Toast.makeText(getActivity(), R.string.temp_schedule_dialog_error_wrong_time, Toast.LENGTH_SHORT).show();
            return;
        }

        int hTo = this.toSeconds / 3600;
        int mTo = (this.toSeconds - (hTo * 3600)) / 60;

        if (hTo * 60 + mTo > 1440) {
            Toast.makeText(getActivity(), R.string.temp_schedule_dialog_error_wrong_time, Toast.LENGTH_SHORT).show();
            return;
        }

        // An end at or before the start crosses midnight, so 23:00 to 01:00 becomes 1380 to 1440
        // on the day and 0 to 60 on the next. A new slot left at 00:00 to 00:00 also comes here
        // and is sent as one full day.
        if (hTo * 60 + mTo <= hFrom * 60 + mFrom) {
            // spread schedule over two days
            this.addSplitSchedule(hFrom, mFrom, hTo, mTo);

        } else {
            // single day schedule
            this.addSchedule(hFrom, mFrom, hTo, mTo);
        }

        this.dismissAllowingStateLoss();
    }

    private void addSchedule(int hFrom, int mFrom, int hTo, int mTo) {
        // single day schedule
        this.schedule = new ModeStep();
        this.schedule.mode = this.mode;
        this.schedule.start = hFrom * 60 + mFrom;
        this.schedule.end = hTo * 60 + mTo;
        // Always positive here, since equal or earlier ends go to addSplitSchedule.
        this.schedule.duration = this.schedule.end - this.schedule.start;

        if (this.listener != null) {
            // Carries the slot position and the weekday from newInstance or from the day picker.
            this.listener.run(ScheduleAction.addCurrentDaySchedule, this.schedule, this.position, this.dayIndex);
        }
    }

    private void addSplitSchedule(int hFrom, int mFrom, int hTo, int mTo) {
        // current day schedule
        this.schedule = new ModeStep();
        this.schedule.mode = this.mode;
        this.schedule.start = hFrom * 60 + mFrom;
        this.schedule.end = 1440; // end of the current day (24:00)
        // Runs to midnight, so a start of 1380 gives a duration of 60.
        this.schedule.duration = this.schedule.end - this.schedule.start;
        if (this.listener != null) {
            this.listener.run(ScheduleAction.addCurrentDaySchedule, this.schedule, this.position, this.dayIndex);
        }

        // next day schedule
        this.schedule = new ModeStep();
        this.schedule.mode = this.mode;
        this.schedule.start = 0; // 0 is min in next day (00:00)
        this.schedule.end = hTo * 60 + mTo;
        this.schedule.duration = this.schedule.end - this.schedule.start;
        // Skipped when the end is 00:00. This part is sent with position -1 and without a weekday.
        if (this.listener != null && this.schedule.duration != 0) {
            this.listener.run(ScheduleAction.addNextDaySchedule, this.schedule, -1);
        }
    }

    public void setListener(ActionExecutor executor) {
        this.listener = executor;
    }

    /**
     * Weekday index into DAY_NAMES, or -1 before a day is chosen.
     */
    private int dayIndex;
    @Override
    public void executeWithValue(DataType type, Object param) {
        switch (type) {
            // The picker returns the chosen label, and the loop stops at the first DAY_NAMES entry
            // that matches it.
            case days:
                if (param != null) {
                    for (int i = 0; i < DAY_NAMES.length; i++) {
                        if (((String)param).equalsIgnoreCase(this.getString(DAY_NAMES[i]))) {
                            this.dayIndex = i;
                            break;
                        }
                    }
                    this.dayText.setText(this.getString(DAY_NAMES[this.dayIndex]));
                }
                break;
            case fromTime:
                if (param != null) {
                    // The picker returns seconds since midnight as an Integer. The label is found
                    // through the dialog because the header sits inside its list.
                    this.fromSeconds = ((Integer)param).intValue();
                    int h = this.fromSeconds / 3600;
                    int m = (this.fromSeconds - h * 3600) / 60;
                    ((TextView)getDialog().findViewById(R.id.selectFromText)).setText(String.format("%02d", h) + ":" + String.format("%02d", m));
                }
                break;
            case toTime:
                if (param != null) {
                    // Same conversion for the end time, so 81000 s gives 22:30.
                    this.toSeconds = ((Integer)param).intValue();
                    int h = this.toSeconds / 3600;
                    int m = (this.toSeconds - h * 3600) / 60;
                    ((TextView)getDialog().findViewById(R.id.selectToText)).setText(String.format("%02d", h) + ":" + String.format("%02d", m));
                }
                break;
        }
    }

    /**
     * Results with several values are not used by this dialog.
     */
    @Override
    public void executeWithValues(DataType type, Object... params) {}
}
