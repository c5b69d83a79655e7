/*
 * First screen for adding or editing a weekly temperature schedule, with a name, a controller, a
 * hysteresis value and an expandable list of temperature points. All edits are kept in the
 * schedule object: the controller goes in description and the hysteresis in defaultTemperature.
 * The temperature dialogs write back through TemperatureDialogListener and
 * ScheduleTemperatureDialogListener. Next runs validateSchedule and then starts
 * HeatScheduleTimeActivity with the schedule.
 */
package cz.dratemex.ihcmarf.heating;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.activity.BaseConnectedActivity;
import cz.dratemex.ihcmarf.common.ConfigLoader;
import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;
import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.model.Sample;
import cz.dratemex.ihcmarf.model.WeeklySchedule;
import cz.dratemex.ihcmarf.provider.ElanTable;
import cz.dratemex.ihcmarf.provider.TempScheduleTable;
import cz.dratemex.ihcmarf.view.ItemPickerDialogFragment;

import java.util.List;

public class TempScheduleActivity extends BaseConnectedActivity implements DataRequester {

	/**
	 * Built over schedule.temperaturePoints and refreshed by ScheduleTemperatureDialogListener
	 * after a point changes.
	 */
	AreaModeExpandableAdapter adapter;

	/**
	 * Holds every edit until Next passes it on. It is loaded by "scheduleId" or newly created in
	 * onCreate.
	 */
	WeeklySchedule schedule;


	private ExpandableListView modeList;
	private EditText nameEdit;
	private TextView elanText;

	private TextView hysteresisText;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_temp_schedule);
		LayoutInflater inflater = LayoutInflater.from(this);

		modeList = (ExpandableListView) findViewById(R.id.modeList);


		final View header = inflater.inflate(R.layout.heat_temp_schedule_add_header, modeList, false);

		final View footer = inflater.inflate(R.layout.heat_temp_schedule_add_footer, modeList, false);
		// Setup the header
		setupHeader(header);


		modeList.addHeaderView(header);

		modeList.addFooterView(footer);
		// Runs after setupHeader because it writes into nameEdit, elanText and hysteresisText.
		if (this.getIntent().hasExtra("scheduleId")) {
			schedule = TempScheduleTable.getByServerId(getIntent().getStringExtra("scheduleId"));

			nameEdit.setText(schedule.name);

			elanText.setText(schedule.description);

			// Plain String.valueOf here. A value picked later is shown with one decimal by
			// TemperatureDialogListener.
			hysteresisText.setText(String.valueOf(schedule.defaultTemperature));


		} else {

			schedule = new WeeklySchedule();


		}


		// Created after the schedule is chosen, so the list shows the loaded schedule's points or
		// those of the new one.
		adapter = new AreaModeExpandableAdapter(this, this, schedule.temperaturePoints);
		modeList.setAdapter(adapter);
		elanText.setOnClickListener(this);


		hysteresisText.setOnClickListener(this);

		footer.findViewById(R.id.next).setOnClickListener(this);


		setLeftButtonText(R.string.back);


	}


	public void setupHeader(View header) {
		nameEdit = (EditText) header.findViewById(R.id.name);

		elanText = (TextView) header.findViewById(R.id.elan);

		hysteresisText = (TextView) header.findViewById(R.id.hysteresis);

		nameEdit.addTextChangedListener(new TempScheduleNameWatcher(this));
	}


	/**
	 * Checks name, duplicate name, controller and hysteresis in that order, stopping at the first
	 * failure with a toast. A duplicate is another schedule with the same name ignoring case but a
	 * different label. Controller and hysteresis are checked by their header text being empty, not
	 * by the schedule fields.
	 */
	public boolean validateSchedule() {
		if (TextUtils.isEmpty(schedule.name)) {
			Toast.makeText(this, getString(R.string.nameError), Toast.LENGTH_SHORT).show();

			return false;
		}
		if (!TextUtils.isEmpty(schedule.name)) {
			List<WeeklySchedule> existingSchedules = TempScheduleTable.getAll();
			for (WeeklySchedule sched : existingSchedules) {
				if (sched.name.equalsIgnoreCase(schedule.name) && !sched.label.equals(schedule.label)) {
					Toast.makeText(this, R.string.nameExist, Toast.LENGTH_SHORT).show();

					return false;
				}
			}

		}
		if (TextUtils.isEmpty(elanText.getText())) {
			Toast.makeText(this, getString(R.string.selectElan), Toast.LENGTH_SHORT).show();

			return false;
		} else if (TextUtils.isEmpty(hysteresisText.getText())) {
			Toast.makeText(this, getString(R.string.temp_schedule_error_hysteresis), Toast.LENGTH_SHORT).show();

			return false;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next: {

			if (!validateSchedule()) break;

			// The next step gets the schedule object itself, its label as "scheduleId" and the
			// string "true" as "fromMain".
			startActivity(new Intent(this, HeatScheduleTimeActivity.class).putExtra("scheduleId", schedule.label).putExtra("schedule", schedule).putExtra("fromMain", "true"));

		}
			break;

		case R.id.controlBoxLeft: {
			finish();
		}
			break;


		case R.id.elan: {

			String[] elanList = null;

			// Builds one "ip:port" label per rf controller. The pick comes back through
			// executeWithValue.
			List<Elan> elanData = ElanTable.getSelectedByType("rf");
			elanList = new String[elanData.size()];
			for (int a = 0; a < elanData.size(); a++) {
				elanList[a] = elanData.get(a).ip + ":" + elanData.get(a).port;
			}

			ItemPickerDialogFragment picker = ItemPickerDialogFragment.newInstance(elanList, DataType.elanList);
			picker.setSelectionListener(this);
			picker.show(getSupportFragmentManager(), "picker");
		}
			break;


		// Shows or hides the mode list and swaps the arrow image to match the new state.
		case R.id.modeSetting: {
			if (modeList.getVisibility() == View.GONE) {
				modeList.setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.modeArrow)).setImageResource(R.drawable.sipka_rozbalena);
			} else {
				modeList.setVisibility(View.GONE);
				((ImageView) findViewById(R.id.modeArrow)).setImageResource(R.drawable.sipka_zabalena);
			}

			return;
		}

		// The hysteresis dialog writes its result into schedule.defaultTemperature and into this
		// text view.
		case R.id.hysteresis:
			showTemperaturePicker(hysteresisText);
			break;


		}

	}

	@Override
	public void executeWithValue(DataType type, Object result) {
		switch (type) {
		case elanList:
			if (result != null) {
				elanText.setText((String) result);
				// Only the schedule's description and the label change. Unlike the heat source
				// screen, nothing is reloaded.
				schedule.description = (String) result;
			}

			break;
		}
	}

	@Override
	public void executeWithValues(DataType type, Object... args) {

	}

	/**
	 * Pre-fills from schedule.defaultTemperature rather than from textField, and limits the range
	 * to the configured hysteresis minimum and maximum. Cancel leaves everything unchanged.
	 */
	private void showTemperaturePicker(final TextView textField) {
		LayoutInflater inflater = LayoutInflater.from(this);
		HeatTempPicker view = (HeatTempPicker) inflater.inflate(R.layout.heat_temp_picker, null);
		view.setTemperature(schedule.defaultTemperature);
		view.setMinTemp(ConfigLoader.getHysteresisMin());
		view.setMaxTemp(ConfigLoader.getHysteresisMax());

		new AlertDialog.Builder(this)
			.setView(view)
			.setTitle(R.string.temp_schedule_pick_temperature)
			.setNegativeButton(android.R.string.cancel, null)
			.setPositiveButton(android.R.string.ok, new TemperatureDialogListener(this, view, textField))
			.show();

	}

	/**
	 * setY picks the coordinate both for the initial value and for the write-back, using the
	 * configured temperature range. Cancel changes nothing.
	 */
	void showScheduleTemperaturePicker(final Sample point, final boolean setY) {
		LayoutInflater inflater = LayoutInflater.from(this);
		HeatTempPicker view = (HeatTempPicker) inflater.inflate(R.layout.heat_temp_picker, null);
		view.setTemperature(setY ? point.y : point.x);
		view.setMinTemp(ConfigLoader.getTemperatureMin());
		view.setMaxTemp(ConfigLoader.getTemperatureMax());
		new AlertDialog.Builder(this)
			.setView(view)
			.setTitle(R.string.temp_schedule_pick_temperature)
			.setNegativeButton(android.R.string.cancel, null)
			.setPositiveButton(android.R.string.ok, new ScheduleTemperatureDialogListener(this, setY, point, view))
			.show();
	}
}
