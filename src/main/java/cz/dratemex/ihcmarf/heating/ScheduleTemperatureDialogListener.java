/*
 * OK-button handler for the schedule point temperature dialog. It writes the picker's value into
 * the given Sample, into y when setY is true and into x otherwise, and changes that object in
 * place. It then asks the activity's adapter to redraw.
 */
package cz.dratemex.ihcmarf.heating;

import android.content.DialogInterface;

import cz.dratemex.ihcmarf.model.Sample;

/**
 * setY must match the flag used to pre-fill the picker in showScheduleTemperaturePicker, so the
 * value read and the value written are the same coordinate.
 */
class ScheduleTemperatureDialogListener implements DialogInterface.OnClickListener {
	final TempScheduleActivity activity;
	final boolean setY;
	final Sample point;
	final HeatTempPicker picker;

	ScheduleTemperatureDialogListener(TempScheduleActivity activity, boolean setY, Sample point, HeatTempPicker picker) {
		this.activity = activity;
		this.setY = setY;
		this.point = point;
		this.picker = picker;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		if (this.setY) {
			point.y = picker.getTemperature();
		} else {
			point.x = picker.getTemperature();
		}

		activity.adapter.notifyDataSetChanged();
	}
}
