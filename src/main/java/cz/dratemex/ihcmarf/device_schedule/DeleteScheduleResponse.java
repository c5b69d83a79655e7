/*
 * Finishes a successful schedule delete. It looks up the cached profile by its server id and
 * switches off automatic mode on each linked device whose automat channel is active. It then
 * removes the profile from the local table and reopens the settings list.
 */
package cz.dratemex.ihcmarf.device_schedule;

import android.content.Intent;

import com.android.volley.Response;

import cz.dratemex.ihcmarf.model.Channel;
import cz.dratemex.ihcmarf.model.ChannelType;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceCommand;
import cz.dratemex.ihcmarf.model.OutputProfile;
import cz.dratemex.ihcmarf.model.Parameter;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.provider.DeviceScheduleTable;

import org.json.JSONObject;

class DeleteScheduleResponse implements Response.Listener {
    /*
    mazani casoveho planu a reset spinace v zarizenich se kterymi je plan propojen
     */
    final String scheduleId;
    final DeleteScheduleRunnable parent;

    DeleteScheduleResponse(final DeleteScheduleRunnable task, final String id) {
        parent = task;
        scheduleId = id;
    }

    @Override
    public void onResponse(Object response) {
        onScheduleDeleted(((JSONObject) response));
    }

    public void onScheduleDeleted(final JSONObject response) {
        // This lookup must come before deleteByServerId below, because afterwards the linked
        // devices could no longer be found; a null result skips the device reset.
        final OutputProfile p = DeviceScheduleTable.getByServerId(scheduleId);
        if (p != null) {
            for (Device d : p.items) {
                Channel dAuto = d.getState(ChannelType.automat);
                // Devices without an automat channel, or with it inactive, get no request.
                if (dAuto != null && dAuto.active) {
                    Parameter param = d.getActionByParam(DeviceCommand.automat);
                    Parameter[] params = {param};
                    // Each device gets its own request, built from its automat action with the
                    // value false.
                    RequestSender.INSTANCE.sendDeviceAction(d.serverId, params, Boolean.valueOf(false));
                }
            }
        }
        DeviceScheduleTable.deleteByServerId(scheduleId);
        parent.parent.adapter.activity.startActivity(new Intent(parent.parent.adapter.activity, DeviceSettingsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
