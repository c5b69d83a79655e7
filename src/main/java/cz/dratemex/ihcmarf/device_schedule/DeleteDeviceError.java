/*
 * Receives a failed device delete request; the body changes nothing, so the cache and the list
 * keep the device.
 */
package cz.dratemex.ihcmarf.device_schedule;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class DeleteDeviceError implements Response.ErrorListener {
    final DeleteDeviceRunnable parent;

    DeleteDeviceError(final DeleteDeviceRunnable deleteDeviceRunnable) {
        parent = deleteDeviceRunnable;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
    }
}
