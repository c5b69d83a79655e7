/*
 * Click handler for a mode row's value field. It asks the adapter's owning TempScheduleActivity to
 * show the schedule temperature picker for its Sample, passing false.
 */
package cz.dratemex.ihcmarf.heating;

import android.view.View;

import cz.dratemex.ihcmarf.model.Sample;

class ModeClickListener implements View.OnClickListener {
	
	final AreaModeExpandableAdapter adapter;
	final Sample mode;
	
	ModeClickListener(AreaModeExpandableAdapter adapter, Sample mode) {
		this.adapter = adapter;
		this.mode = mode;
	}
	
	@Override 
	public void onClick(View view) {
		adapter.owner.showScheduleTemperaturePicker(mode, false);
	}
}
