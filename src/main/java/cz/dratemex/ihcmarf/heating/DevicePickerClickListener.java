/*
 * Opens the device picker from the heat source header, but only after a controller has been
 * chosen. elanIp is set by the controller picker or when an existing source is loaded. Until then
 * a short toast asks the user to pick a controller.
 */
package cz.dratemex.ihcmarf.heating;

import android.view.View;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;

class DevicePickerClickListener implements View.OnClickListener {
	final HeatSourceActivity activity;
	final HeatSourcePickerFragment picker;

	DevicePickerClickListener(HeatSourceActivity activity, HeatSourcePickerFragment picker) {
		this.activity = activity;
		this.picker = picker;
	}

	@Override
	public void onClick(View view) {
		// The picker needs a chosen controller first. Without one, the toast below is all that
		// happens.
		if (activity.elanIp != null) {
			picker.show(activity.getSupportFragmentManager(), "devicePicker");
		} else {
			Toast.makeText(activity, activity.getString(R.string.pleaseSelectElan), Toast.LENGTH_SHORT).show();

			return;
		}

	}
}
