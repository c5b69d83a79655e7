/*
 * Finishes a successful device delete: it drops the device from the local cache and reopens the
 * settings list so the list is rebuilt without it.
 */
package cz.dratemex.ihcmarf.device_schedule;

import android.content.Intent;

import com.android.volley.Response;

import cz.dratemex.ihcmarf.provider.DeviceProvider;

import org.json.JSONObject;

class DeleteDeviceResponse implements Response.Listener {
    /*
    pri uspesnem smazani zarizeni se smazou informace o zarizeni z cache
     */
    final DeleteDeviceRunnable parent;
    final String deviceId;

    DeleteDeviceResponse(final DeleteDeviceRunnable task, final String id) {
        parent = task;
        deviceId = id;
    }

    @Override
    public void onResponse(Object response) {
        // The JSON body is cast but not read.
        onDeviceDeleted(((JSONObject) response));
    }

    public void onDeviceDeleted(final JSONObject response) {
        DeviceProvider.deleteByServerId(deviceId);
        // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing DeviceSettingsActivity
        // in the task, so the user lands back on the list.
        parent.parent.adapter.activity.startActivity(new Intent(parent.parent.adapter.activity, DeviceSettingsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

}
