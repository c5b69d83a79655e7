/*
 * Saves every locally stored device to the server when its view is clicked. A progress dialog is
 * shown and the web socket service is stopped. Then one JSON object is built per device and sent
 * to the DEVICES_URL preference, with a pause of about 300 ms after each send. HeatCoolArea
 * devices carry schedules, a sensor and heating and cooling lists; the others carry a numeric
 * address and, for supported firmware, a temperature offset. Some devices are skipped because of
 * their actions. Five seconds after the loop, RestartServicesTask restarts the services and closes
 * the dialog.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.dratemex.ihcmarf.model.ChannelType;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceCommand;
import cz.dratemex.ihcmarf.model.Parameter;
import cz.dratemex.ihcmarf.model.OutputType;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.network.WebSocketService;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.mitalor.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AddDeviceClickListener implements View.OnClickListener {
    /**
     * Also read by the response and error listeners and by RestartServicesTask, which reach it
     * through this listener.
     */
    final OtherSettingsActivity activity;

    AddDeviceClickListener(OtherSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The dialog stays up through the whole loop. In this flow it is dismissed only by
        // RestartServicesTask.
        ProgressDialogManager.INSTANCE.show(R.string.addDeviceDialog, activity.getSupportFragmentManager(), "waitDialog");

        Logger.info(getClass(), "SAVE START");

        // The web socket service stays stopped while devices are sent; RestartServicesTask starts
        // it again.
        activity.stopService(new Intent(activity, WebSocketService.class));
        // The lock is a fresh local object that nothing else can notify, so wait(300) below ends
        // only by timeout or interrupt and just spaces the requests apart.
        Object lock = new Object();
        synchronized (lock) {
            devLoop:
            for (Device device : DeviceProvider.getAll(activity.getContentResolver())) {

                // A JSON or number format failure skips only this device and shows a toast. The loop goes on with
                // the next device.
                try {
                    Logger.info(getClass(), "FOR LOOP");
                    JSONObject json = new JSONObject();
                    // HeatCoolArea devices are sent without an address. Their body carries
                    // schedules, the sensor and the heating and cooling device lists instead.
                    if (device.productType.equals("HeatCoolArea")) {

                        // The id key is added only when serverId is set; otherwise it is left out.
                        if (device.serverId != null) {
                            json.put("id", device.serverId);
                        }

                        JSONObject deviceInfo = new JSONObject();
                        deviceInfo.put("label", device.label);
                        deviceInfo.put("product type", device.productType);
                        deviceInfo.put("type", device.type.getLabel());
                        json.put("device info", deviceInfo);

                        json.put("schedule", device.schedule);

                        // A HeatCoolArea that has any controll action is skipped entirely. The
                        // continue leaves the try before both the send and the 300 ms wait.
                        // Because the inner loop has already ended, it moves on to the next
                        // device.
                        boolean noValveDevice = false;
                        for (Parameter action : device.actions) {
                            if (action.factory == DeviceCommand.controll) {
                                noValveDevice = true;
                                break;
                            }
                        }
                        if (noValveDevice) continue;

                        // schedule2 is left out when secondarySchedule is null. It is sent as the
                        // number 0 when the string is "0", and as the string itself otherwise, so
                        // "3" stays "3".
                        if (device.secondarySchedule != null) {
                            if (!device.secondarySchedule.equals("0")) {
                                json.put("schedule2", device.secondarySchedule);
                            } else {
                                json.put("schedule2", 0);
                            }
                        }

                        if (device.temperatureSensor != null) {
                            JSONObject sensorJson = new JSONObject();
                            // The sensor object maps the sensor key to the label of its channel
                            // type.
                            sensorJson.put(device.temperatureSensor.key, device.temperatureSensor.version.type.getLabel());
                            json.put("temperature sensor", sensorJson);
                        }

                        // MaxTemp is sent only for a combi sensor. A null sensor short-circuits
                        // the check before version is read.
                        if (device.temperatureSensor != null && device.temperatureSensor.version.type == ChannelType.combi) {
                            json.put("MaxTemp", device.maxTemp);
                        }

                        json.put("heating devices", new JSONArray(device.heatingDevices));
                        json.put("cooling devices", new JSONArray(device.coolingDevices));
                    } else {
                        if (device.serverId != null) {
                            json.put("id", device.serverId);
                        }

                        JSONObject deviceInfo = new JSONObject();
                        // The address must be numeric. A device without one (an IR device) is
                        // skipped with the toast below.
                        deviceInfo.put("address", Integer.parseInt(device.address));
                        deviceInfo.put("label", device.label);
                        deviceInfo.put("type", device.type.getLabel());
                        deviceInfo.put("product type", device.productType);
                        json.put("device info", deviceInfo);

                        // Product types without supported firmware send no offset key at all.
                        if (activity.isSupportedFirmwareType(device.productType)) {
                            // A negative offset is clamped, so -2 sends 0 and 3 sends 3.
                            if (device.temperatureOffset < 0) {
                                json.put("offset", 0);
                            } else {
                                json.put("offset", device.temperatureOffset);
                            }
                        }

                        // Switch, shutter and dimming products that have an automat action are
                        // skipped. The labelled continue jumps past the send and the wait to the
                        // next device.
                        if (OutputType.fromProductCode(device.productType) == OutputType.switch_type ||
                                OutputType.fromProductCode(device.productType) == OutputType.shutters_type ||
                                OutputType.fromProductCode(device.productType) == OutputType.diming_type) {

                            boolean automatDevice = false;

                            for (Parameter action : device.actions) {
                                if (action.factory == DeviceCommand.automat) {
                                    automatDevice = true;
                                    break;
                                }
                            }
                            if (automatDevice) continue devLoop;
                        }

                    }

                    // Sending is asynchronous. Replies arrive later on AddDeviceResponseListener
                    // or AddDeviceErrorListener and can come after the loop has ended.
                    RequestSender.INSTANCE.sendJson(1, json, AppPreferences.INSTANCE.getString("DEVICES_URL"),
                            new AddDeviceResponseListener(this), new AddDeviceErrorListener(this));

                    // Pauses about 300 ms after each send, so sending 10 devices keeps the loop
                    // running for at least 3 seconds.
                    lock.wait(300);
                    Logger.info(getClass(), "SLEEP");

                } catch (JSONException | NumberFormatException e) {
                    Toast.makeText(activity, R.string.cannotAddDevice, Toast.LENGTH_SHORT).show();
                } catch (InterruptedException e) {
                    // An interrupt is only printed, and the loop goes on with the next device.
                    e.printStackTrace();
                }

            }
        }

        // new Handler() binds to the current thread's looper. The task runs 5000 ms after the loop
        // ends, not after the replies arrive.
        Handler handler = new Handler();
        handler.postDelayed(new RestartServicesTask(this), 5000);
    }
}
