/*
 * Sends an HTTP DELETE for the heat source at the holder's child position in the adapter's sources
 * list. A success listener that removes the source locally and an error listener are attached to
 * the request.
 */
package cz.dratemex.ihcmarf.heating;

import com.android.volley.Request;

import cz.dratemex.ihcmarf.model.DeviceInfo;
import cz.dratemex.ihcmarf.network.RequestSender;

class SourceDeleteRunnable implements Runnable {
    final ChildLongClickListener holder;
    
    SourceDeleteRunnable(ChildLongClickListener holder) {
        this.holder = holder;
    }
    
    @Override
    public void run() {
        // The id is taken from the unit field once and passed to the listener, so the local delete
        // matches the request.
        final String sourceId = ((DeviceInfo) holder.adapter.sources.get(holder.childPosition)).unit;
        String url = "http://" + ((DeviceInfo) holder.adapter.sources.get(holder.childPosition)).iconName + "/api/temperature/sources/" + sourceId;
        RequestSender.INSTANCE.sendJson(Request.Method.DELETE, null, url,
                new SourceDeleteListener(this, sourceId),
                new SourceDeleteErrorListener(this));
    }
}
