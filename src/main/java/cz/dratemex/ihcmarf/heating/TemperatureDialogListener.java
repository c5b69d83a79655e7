/*
 * Handles OK in the hysteresis dialog. It stores the picked value in the activity's
 * schedule.defaultTemperature and shows it in the header text with one decimal place, for example
 * 1.25 becomes "1.3". String.format follows the default locale, so the decimal separator can be a
 * comma.
 */
package cz.dratemex.ihcmarf.heating;

import android.content.DialogInterface;
import android.widget.TextView;

class TemperatureDialogListener implements DialogInterface.OnClickListener {
	final TempScheduleActivity activity;
	final HeatTempPicker picker;
	final TextView view;

	TemperatureDialogListener(TempScheduleActivity activity, HeatTempPicker picker, TextView view) {
		this.activity = activity;
		this.picker = picker;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		activity.schedule.defaultTemperature = picker.getTemperature();
		view.setText(String.format("%.1f", activity.schedule.defaultTemperature));
	}
}
