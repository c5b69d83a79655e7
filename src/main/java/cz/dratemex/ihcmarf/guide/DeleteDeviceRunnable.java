package cz.dratemex.ihcmarf.guide;

import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.network.RequestSender;

/**
 * Runs once the delete is confirmed. The device is read from the row tag at run time and stored on
 * host before sending, and again when its response comes, so the response handler finds this
 * request's device even if another delete was confirmed meanwhile.
 */
class DeleteDeviceRunnable implements Runnable, Response.Listener<JSONObject> {

    private final View view;

    private final DeviceListFragment host;

    private final DeviceListFragment fragment;

    private Device device;

    /**
     * Creates the runnable.
     * @param host the fragment that keeps the device being deleted
     * @param view the list item view holding the device
     * @param fragment the fragment receiving the request callbacks
     */
    DeleteDeviceRunnable(DeviceListFragment host, View view, DeviceListFragment fragment) {
        this.host=host;
        this.view=view;
        this.fragment=fragment;
    }

    @Override
    public void run() {
        host.pendingDevice = device = ((Device) view.getTag());
        String url = "http://" + host.pendingDevice.key + "/api/devices/" + host.pendingDevice.serverId;
        // A DELETE request with no body.
        RequestSender.INSTANCE.sendJson(Request.Method.DELETE, null, url, this, fragment);
    }

    @Override
    public void onResponse(JSONObject response) {
        host.pendingDevice = device;
        fragment.onResponse(response);
    }
}
