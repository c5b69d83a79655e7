/*
 * Sends an HTTP DELETE for one device to the ELAN held in its key. Both reply listeners read this
 * object's fields.
 */
package cz.dratemex.ihcmarf.activity;

import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.network.RequestSender;

class DeviceDeleter implements Runnable {

	final IrControllerSettingsActivity activity;
	final Device device;
	
	DeviceDeleter(IrControllerSettingsActivity activity, Device device) {
		this.activity = activity;
		this.device = device;
	}
	
	@Override
	public void run() {
        String url = "http://"+device.key+ "/api/devices/" + device.serverId;
		// 3 is the DELETE request method
		RequestSender.INSTANCE.sendJson(3, null, url, new DeleteResponseListener(this), new DeleteErrorListener(this));
	}

}
