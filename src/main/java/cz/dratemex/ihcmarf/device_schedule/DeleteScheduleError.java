/*
 * Receives a failed schedule delete request; nothing is changed, so the schedule stays in the
 * local table and on the list.
 */
package cz.dratemex.ihcmarf.device_schedule;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class DeleteScheduleError implements Response.ErrorListener {
    final DeleteScheduleRunnable parent;

    DeleteScheduleError(final DeleteScheduleRunnable deleteDeviceRunnable) {
        parent = deleteDeviceRunnable;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
    }
}
