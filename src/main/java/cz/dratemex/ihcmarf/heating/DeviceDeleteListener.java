/*
 * Handles a successful device delete reply. It removes the device from the local DeviceProvider by
 * the server id captured when the request was sent. It then opens the heating settings screen
 * through the activity reached via the runnable's holder and adapter chain.
 */
package cz.dratemex.ihcmarf.heating;

import android.content.Intent;

import com.android.volley.Response;

import cz.dratemex.ihcmarf.provider.DeviceProvider;

import org.json.JSONObject;

class DeviceDeleteListener implements Response.Listener {
    final DeviceDeleteRunnable owner;
    final String deviceId;
    
    DeviceDeleteListener(DeviceDeleteRunnable owner, String deviceId) {
        this.owner = owner;
        this.deviceId = deviceId;
    }

    @Override
    public void onResponse(Object response) {
        this.onDeleted((JSONObject) response);
    }
    
    public void onDeleted(JSONObject response) {
        DeviceProvider.deleteByServerId(deviceId);
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing HeatSettingActivity in the task and
        // finishes the activities above it, instead of stacking a new copy.
        owner.holder.adapter.activity.startActivity(
                new Intent(owner.holder.adapter.activity, HeatSettingActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
