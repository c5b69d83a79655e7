/*
 * Sends an HTTP DELETE for the device at the holder's child position in the adapter's area list. A
 * success listener that removes the device locally and an error listener are attached to the
 * request.
 */
package cz.dratemex.ihcmarf.heating;

import com.android.volley.Request;

import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.network.RequestSender;

class DeviceDeleteRunnable implements Runnable {
    final ChildLongClickListener holder;
    
    DeviceDeleteRunnable(ChildLongClickListener holder) {
        this.holder = holder;
    }
    
    @Override
    public void run() {
        // The id is captured once and handed to the listener, so the local delete uses the same id
        // as the request.
        final String deviceId = ((Device) holder.adapter.areas.get(holder.childPosition)).serverId;
        String url = "http://" + ((Device) holder.adapter.areas.get(holder.childPosition)).key + "/api/devices/" + deviceId;
        RequestSender.INSTANCE.sendJson(Request.Method.DELETE, null, url,
                new DeviceDeleteListener(this, deviceId),
                new DeviceDeleteErrorListener(this));
    }
}
