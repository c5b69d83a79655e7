/*
 * Sends the HTTP DELETE for the device chosen by a long press, once the user confirms.
 */
package cz.dratemex.ihcmarf.device_schedule;

import com.android.volley.Request;

import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.network.RequestSender;

class DeleteDeviceRunnable implements Runnable {
    final ChildLongClickListener parent;

    DeleteDeviceRunnable(final ChildLongClickListener longClickListener) {
        parent = longClickListener;
    }

    @Override
    public void run() {
        /*
        smazani zvoleneho zarizeni ze zalozky zarizeni/plan
         */
        String itemId = ((Device) parent.adapter.devices.get(parent.childIndex)).serverId;
        String deviceDeleteUrl = "http://" + ((Device) parent.adapter.devices.get(parent.childIndex)).key + "/api/devices/" + itemId;
        RequestSender.INSTANCE.sendJson(Request.Method.DELETE, null,
                deviceDeleteUrl, new DeleteDeviceResponse(this, itemId), new DeleteDeviceError(this));
    }
}
