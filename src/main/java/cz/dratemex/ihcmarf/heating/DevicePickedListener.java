/*
 * Receives the device chosen in the heat source's device picker and stores it on the activity,
 * showing its label in the header. validateSource rejects saving until this has set a device, and
 * saveSource sends its serverId.
 */
package cz.dratemex.ihcmarf.heating;

import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;
import cz.dratemex.ihcmarf.model.Device;

class DevicePickedListener implements DataRequester {
	final HeatSourceActivity activity;

	DevicePickedListener(HeatSourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void executeWithValue(DataType type, Object result) {
		this.activity.device = (Device) result;
		this.activity.deviceText.setText(this.activity.device.label);
	}

	/**
	 * Only single values are delivered by the picker here, so this stays empty.
	 */
	@Override
	public void executeWithValues(DataType type, Object... args) {

	}
}
