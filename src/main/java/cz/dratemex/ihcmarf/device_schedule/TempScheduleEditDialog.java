/*
 * Edits or creates one time slot of a device output schedule inside a dialog fragment. onCreate
 * reads the creation arguments, and onCreateDialog builds the header, the mode list and the
 * footer. The day and time pickers report back through executeWithValue, which updates the stored
 * day and times and their labels. Save converts the picked times to minutes of the day and passes
 * one or two TimeSegment objects to the ActionExecutor, while delete passes the slot position and
 * day. setActionHandler must be called first, because without a handler the action is skipped but
 * the dialog still closes.
 */
package cz.dratemex.ihcmarf.device_schedule;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.dispatch.ActionExecutor;
import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;
import cz.dratemex.ihcmarf.dispatch.ScheduleAction;
import cz.dratemex.ihcmarf.model.OutputProfile;
import cz.dratemex.ihcmarf.model.TimeSegment;
import cz.dratemex.ihcmarf.view.ItemPickerDialogFragment;
import cz.dratemex.ihcmarf.view.TimePickerDialogFragment;

public class TempScheduleEditDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener, DataRequester
{
  /**
   * Labels in Monday-to-Sunday order; dayPosition indexes this array, and the day picker's chosen
   * label is matched against these strings to get an index back.
   */
  private static final int dayNameIds[] = {R.string.temp_schedule_monday, R.string.temp_schedule_tuesday, R.string.temp_schedule_wednesday, R.string.temp_schedule_thursday, R.string.temp_schedule_friday, R.string.temp_schedule_saturday, R.string.temp_schedule_sunday};
  ModeListAdapter adapter;
  private ExpandableListView expandableList;
  /**
   * Index of the highlighted row in ModeListAdapter, derived from selectedType in onCreate.
   */
  int selectedModeIndex = 0;
  private TimeSegment mode;
  OutputProfile schedule;
  /**
   * Copied into TimeSegment.mode of every segment saved.
   */
  int selectedType;
  /**
   * A value of -1 leaves the day label unset in bindHeader.
   */
  private int dayPosition = 0;
  /**
   * Slot index sent to the executor with save and delete actions.
   */
  private int position;
  // picked times, in seconds of the day
  private int fromMinutes = 0;
  private int toMinutes = 0;
  private TextView dayText;
  private ActionExecutor actionHandler;
  
  /**
   * Packs everything into fragment arguments so the values survive re-creation of the fragment;
   * currentDaySlotsCount is stored under the key position.
   */
  public static TempScheduleEditDialog newInstance(OutputProfile schedule, TimeSegment mode, int dayPosition, int currentDaySlotsCount, boolean lessThanQuarterAvaible)
  {
    TempScheduleEditDialog dialog = new TempScheduleEditDialog();
    Bundle args = new Bundle();
    args.putSerializable("schedule", schedule);
    args.putSerializable("mode", mode);
    args.putInt("dayPosition", dayPosition);
    args.putInt("position", currentDaySlotsCount);
    args.putBoolean("limitEditing", lessThanQuarterAvaible);
    dialog.setArguments(args);
    return dialog;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    schedule = ((OutputProfile)getArguments().getSerializable("schedule"));
    mode = ((TimeSegment)getArguments().getSerializable("mode"));
    dayPosition = getArguments().getInt("dayPosition");
    position = getArguments().getInt("position");
    // The meaning of selectedModeIndex depends on the device type. Switch devices use the type
    // value as the index; all others use type minus one. ModeSelectClickListener reverses this mapping,
    // so both must change together.
    selectedType = (mode == null ? 0 : mode.mode);
    switch (schedule.type)
    {
    default: 
      if (mode == null) {
        selectedType = 1;
      }
      selectedModeIndex = (selectedType - 1);
      break;
    case rgb: 
    case white: 
    case diming_type: 
      if (mode == null) {
        selectedType = 5;
      }
      selectedModeIndex = (selectedType - 1);
      break;
    case switch_type: 
      if (mode == null) {
        selectedType = 1;
      }
      selectedModeIndex = selectedType;
    }
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Dialog dialog = new Dialog(getActivity(), getTheme());
    dialog.setCanceledOnTouchOutside(true);
    dialog.setCancelable(true);
    // 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView; the
    // ColorDrawable of 0 makes the window background transparent so only the inflated layout
    // shows.
    dialog.requestWindowFeature(1);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    // The fragment is its own dismiss listener, so closing the dialog reaches the fragment's
    // onDismiss.
    dialog.setOnDismissListener(this);
    dialog.setContentView(buildContentView());
    return dialog;
  }
  
  private View buildContentView()
  {
    View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.heat_schedule_edit_dialog_new, null, false);
    expandableList = ((ExpandableListView)contentView.findViewById(R.id.list));
    View header = LayoutInflater.from(getActivity()).inflate(R.layout.heat_schedule_edit_dialog_header, expandableList, false);
    bindHeader(header);
    View footer = LayoutInflater.from(getActivity()).inflate(R.layout.heat_schedule_edit_dialog_footer, expandableList, false);
    bindFooter(footer);
    // Header and footer are added before setAdapter, which older Android versions require for
    // addHeaderView.
    expandableList.addHeaderView(header);
    expandableList.addFooterView(footer);
    adapter = new ModeListAdapter(this, getActivity(), schedule.levels);
    expandableList.setAdapter(adapter);
    return contentView;
  }
  
  private void bindHeader(View header)
  {
    header.findViewById(R.id.selectDay).setOnClickListener(this);
    header.findViewById(R.id.selectFrom).setOnClickListener(this);
    header.findViewById(R.id.selectTo).setOnClickListener(this);
    dayText = ((TextView)header.findViewById(R.id.selectDayText));
    if (dayPosition != -1) {
      dayText.setText(dayNameIds[dayPosition]);
    }
    if (mode != null)
    {
      // mode.start is in minutes, while fromMinutes holds seconds. For example, start 450 gives
      // 27000, which shows as 07:30 (27000 / 3600 = 7 hours, then 1800 / 60 = 30 minutes).
      fromMinutes = (mode.start * 60);
      int fromHours = fromMinutes / 3600;
      int fromMinutes2 = (fromMinutes - 3600 * fromHours) / 60;
      ((TextView)header.findViewById(R.id.selectFromText)).setText(String.format("%02d", new Object[] { Integer.valueOf(fromHours) }) + ":" + String.format("%02d", new Object[] { Integer.valueOf(fromMinutes2) }));
      toMinutes = (mode.end * 60);
      int toHours = toMinutes / 3600;
      int toMinutes2 = (toMinutes - 3600 * toHours) / 60;
      ((TextView)header.findViewById(R.id.selectToText)).setText(String.format("%02d", new Object[] { Integer.valueOf(toHours) }) + ":" + String.format("%02d", new Object[] { Integer.valueOf(toMinutes2) }));
    }
  }
  
  private void bindFooter(View footer)
  {
    footer.findViewById(R.id.delete).setOnClickListener(this);
    footer.findViewById(R.id.save).setOnClickListener(this);
    if (mode == null) {
      // A new slot has nothing to delete, so the delete button is hidden (8 is View.GONE).
      footer.findViewById(R.id.delete).setVisibility(8);
    }
  }
  
  private void saveSingleSlot(int fromHours, int fromMinutes2, int toHours, int toMinutes2)
  {
    mode = new TimeSegment();
    mode.mode = selectedType;
    // start and end are minutes from midnight. duration is positive here because saveSelection
    // calls this only when end is later than start.
    mode.start = (fromHours * 60 + fromMinutes2);
    mode.end = (toHours * 60 + toMinutes2);
    mode.duration = (mode.end - mode.start);
    if (actionHandler != null) {
      actionHandler.run(ScheduleAction.addCurrentDaySchedule, new Object[] { mode, Integer.valueOf(position), Integer.valueOf(dayPosition) });
    }
  }
  
  // A slot crossing midnight is split: the rest of this day and the start of the next one.
  private void saveSplitSlot(int fromHours, int fromMinutes2, int toHours, int toMinutes2)
  {
    // Example: 22:00 to 06:00 saves 1320–1440 for the current day, then 0–360 for the next day.
    mode = new TimeSegment();
    mode.mode = selectedType;
    mode.start = (fromHours * 60 + fromMinutes2);
    mode.end = 1440;
    mode.duration = (mode.end - mode.start);
    if (actionHandler != null) {
      actionHandler.run(ScheduleAction.addCurrentDaySchedule, new Object[] { mode, Integer.valueOf(position), Integer.valueOf(dayPosition) });
    }
    // mode is overwritten, so after a split it holds the next-day part.
    mode = new TimeSegment();
    mode.mode = selectedType;
    mode.start = 0;
    mode.end = (toHours * 60 + toMinutes2);
    mode.duration = (mode.end - mode.start);
    // An end of 00:00 gives a zero-length next-day part, which is not sent. Equal times such as
    // 08:00 to 08:00 become 480–1440 today plus 0–480 on the next day.
    if ((actionHandler != null) && (mode.duration != 0)) {
      actionHandler.run(ScheduleAction.addNextDaySchedule, new Object[] { mode, Integer.valueOf(-1) });
    }
  }
  
  public void setActionHandler(ActionExecutor actionHandler)
  {
    this.actionHandler = actionHandler;
  }
  
  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
    case R.id.selectDay: 
      String[] days = new String[dayNameIds.length];
      for (int i = 0; i < dayNameIds.length; i++) {
        days[i] = getString(dayNameIds[i]);
      }
      ItemPickerDialogFragment dayPicker = ItemPickerDialogFragment.newInstance(days, DataType.days);
      dayPicker.setSelectionListener(this);
      dayPicker.show(getFragmentManager(), "dayPicker");
      break;
    case R.id.selectFrom: 
      // The picker opens at the current value in seconds and reports back through executeWithValue
      // with DataType.fromTime.
      TimePickerDialogFragment fromPicker = TimePickerDialogFragment.newInstance(DataType.fromTime, fromMinutes);
      fromPicker.setListener(this);
      fromPicker.show(getFragmentManager(), "fromPicker");
      break;
    case R.id.selectTo: 
      TimePickerDialogFragment toPicker = TimePickerDialogFragment.newInstance(DataType.toTime, toMinutes);
      toPicker.setListener(this);
      toPicker.show(getFragmentManager(), "toPicker");
      break;
    case R.id.delete: 
      if (actionHandler != null) {
        // The dialog closes even when no handler is set.
        actionHandler.run(ScheduleAction.deleteTimeSchedule, new Object[] { Integer.valueOf(position), Integer.valueOf(dayPosition) });
      }
      dismissAllowingStateLoss();
      break;
    case R.id.save: 
      try
      {
        saveSelection();
      }
      catch (NumberFormatException e)
      {
        // The dialog stays open so the time can be corrected.
        Toast.makeText(getActivity(), R.string.temp_schedule_dialog_error_wrong_time, 0).show();
      }
    }
  }
  
  private void saveSelection()
  {
    // Seconds are floored to whole minutes, and any leftover seconds are dropped.
    int fromHours = fromMinutes / 3600;
    int fromMinutes2 = (fromMinutes - fromHours * 3600) / 60;
    // Exactly 1440 (24:00) is accepted; only later values are rejected.
    if (fromHours * 60 + fromMinutes2 > 1440)
    {
      Toast.makeText(getActivity(), R.string.temp_schedule_dialog_error_wrong_time, 0).show();
      return;
    }
    int toHours = toMinutes / 3600;
    int toMinutes2 = (toMinutes - toHours * 3600) / 60;
    if (toHours * 60 + toMinutes2 > 1440)
    {
      Toast.makeText(getActivity(), R.string.temp_schedule_dialog_error_wrong_time, 0).show();
      return;
    }
    // An end that is not after the start is read as crossing midnight.
    if (toHours * 60 + toMinutes2 <= fromHours * 60 + fromMinutes2) {
      saveSplitSlot(fromHours, fromMinutes2, toHours, toMinutes2);
    } else {
      saveSingleSlot(fromHours, fromMinutes2, toHours, toMinutes2);
    }
    // Reached only when both times pass the range checks.
    dismissAllowingStateLoss();
  }
  
  @Override
  public void executeWithValue(DataType type, Object data)
  {
    switch (type)
    {
    case fromTime: 
      // A null result leaves the stored time and its label unchanged.
      if (data == null) {
        break;
      }
      // The picker returns seconds of the day, the same unit bindHeader stores.
      fromMinutes = ((Integer)data).intValue();
      int fromHours = fromMinutes / 3600;
      int fromMinutes2 = (fromMinutes - fromHours * 3600) / 60;
      ((TextView)getDialog().findViewById(R.id.selectFromText)).setText(String.format("%02d", new Object[] { Integer.valueOf(fromHours) }) + ":" + String.format("%02d", new Object[] { Integer.valueOf(fromMinutes2) }));
      break;
    case toTime: 
      if (data == null) {
        break;
      }
      toMinutes = ((Integer)data).intValue();
      int toHours = toMinutes / 3600;
      int toMinutes2 = (toMinutes - toHours * 3600) / 60;
      ((TextView)getDialog().findViewById(R.id.selectToText)).setText(String.format("%02d", new Object[] { Integer.valueOf(toHours) }) + ":" + String.format("%02d", new Object[] { Integer.valueOf(toMinutes2) }));
      break;
    case days: 
      if (data == null) {
        break;
      }
      // Maps the chosen label back to an index by its localized name, ignoring case; with no
      // match, dayPosition keeps its previous value.
      for (int i = 0; i < dayNameIds.length; i++) {
        if (((String)data).equalsIgnoreCase(getString(dayNameIds[i]))) {
          dayPosition = i;
          break;
        }
      }
      dayText.setText(getString(dayNameIds[dayPosition]));
    }
  }
  
  @Override
  public void executeWithValues(DataType type, Object... datas) {}
}
