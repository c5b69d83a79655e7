/*
 * Handles a tap in the sensor type dialog. which indexes the same options list that
 * SensorTypeAdapter shows, and the chosen Channel is wrapped in a ProductItem together with the
 * device's serverId and label. The item goes to the picker fragment's listener, if one is set,
 * with null as the first argument.
 */
package cz.dratemex.ihcmarf.heating;

import android.content.DialogInterface;

import java.util.ArrayList;

import cz.dratemex.ihcmarf.model.Channel;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.ProductItem;

class SensorTypeClickListener implements DialogInterface.OnClickListener {
	
	final SensorPickerFragment owner;
	final Device device;
	final ArrayList options;
	
	SensorTypeClickListener(SensorPickerFragment owner, Device device, ArrayList options) {
		this.owner = owner;
		this.device = device;
		this.options = options;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		ProductItem item = new ProductItem(device.serverId, (Channel)options.get(which), device.label);
		if (owner.listener != null) owner.listener.executeWithValue(null, item);	
	}
}
