package cz.dratemex.ihcmarf.device_schedule;

import com.android.volley.Response;

import cz.dratemex.ihcmarf.model.Channel;
import cz.dratemex.ihcmarf.model.ChannelType;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceCommand;
import cz.dratemex.ihcmarf.model.Parameter;
import cz.dratemex.ihcmarf.network.RequestSender;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles a successful schedule save by switching off automatic mode on devices that were removed
 * from the schedule during editing.
 */
class SaveScheduleResponse implements Response.Listener {
    final DeviceScheduleTimeActivity activity;

    SaveScheduleResponse(final DeviceScheduleTimeActivity dtsa) {
        activity = dtsa;
    }

    @Override
    public void onResponse(Object response) {
        syncDevices(((JSONObject) response));
    }

    /**
     * The response body is not read. The check runs only for a schedule that already has an alias
     * and has extraItems, and whose items array is a different object. Each device in extraItems
     * that is missing from items then gets an automat action with false if its automat channel is
     * active; e.g. with extraItems A and B and items A, only B is checked.
     */
    public void syncDevices(final JSONObject response) {
        //reset spinace ve vyjmutych zarizenich
        // musi se provest reset ve vsech zarizenich ktere jsou v extenalItems, ale nejsou v itemech
        if (activity.schedule.alias != null && activity.schedule.extraItems != null &&
                activity.schedule.items != activity.schedule.extraItems) {
            Device[] externalItems=activity.schedule.extraItems;
            // contains compares with equals, so membership depends on Device.equals.
            List items=Arrays.asList(activity.schedule.items);
            for (Device device : externalItems){
                if(!items.contains(device)){
                    Channel dAuto = device.getState(ChannelType.automat);
                    if (dAuto != null  && dAuto.active) {
                        Parameter param = device.getActionByParam(DeviceCommand.automat);
                        Parameter[] params = {param};
                        RequestSender.INSTANCE.sendDeviceAction(device.serverId, params, Boolean.valueOf(false));
                    }
                }
            }

        }

    }

}
