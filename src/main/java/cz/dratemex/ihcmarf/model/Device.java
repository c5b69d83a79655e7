/*
 * Models one controllable unit from the server and decides what a tap on it sends. The JSON
 * constructor copies scalar fields, keeps several arrays and objects as raw JSON text, and parses
 * the "actions info" object into actions. The current and remembered channel arrays, primaryStates
 * and secondaryStates, are not set by either constructor; parseStates builds such arrays from a
 * JSON object. detectKind and detectCategory classify a device from those channels and actions,
 * and execute and executeWithState use detectCategory to choose the actions and values handed to
 * RequestSender. While the channel arrays are null every channel lookup returns null, so the
 * state-based checks all fail and classification falls through to the action rules.
 */
package cz.dratemex.ihcmarf.model;

import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.network.RequestType;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.scenes.ActionGroup;
import cz.mitalor.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Device implements Serializable {

    /**
     * key receives the constructor's serverId argument while serverId receives the object's own
     * "id"; heatingDevices, coolingDevices, primaryActions, secondaryActions and actionsInfo hold
     * JSON text produced by toString() and must be parsed again to be used, as execute does with
     * primaryActions.
     */
    public String key, serverId, irProduct, irVendor, irDescription, productType, address, schedule, secondarySchedule,
            coolingDevices, heatingDevices, primaryActions, secondaryActions, label, actionsInfo;
    public ProductItem temperatureSensor;
    public double temperatureOffset, maxTemp;
    /**
     * Neither constructor sets this, yet equals compares nothing else, so two freshly parsed
     * devices both hold 0 and compare equal.
     */
    public long identifier;
    public int zone;
    public DeviceType type;
    /**
     * primaryStates holds the current channels read by getState; secondaryStates holds earlier
     * values read by getOldState, from which execute restores a previous brightness.
     */
    public Channel[] primaryStates, secondaryStates;
    /**
     * Parsed from "actions info"; null when that key is absent, which detectKind, detectCategory
     * and execute test before looping over it.
     */
    public Parameter[] actions;
    public boolean busy;
    public ArrayList commandQueue = new ArrayList();


    /**
     * transient, so default Java serialization skips these and a deserialized Device holds null in
     * all three.
     */
    public transient SparseBooleanArray checkedItems;
    public transient ArrayList<ActionGroup> filteredActions;
    public transient ArrayList<ActionGroup> selectedActions;

    /**
     * Leaves every field at its Java default, so type is null and detectCategory would throw
     * NullPointerException on dev.type until type is assigned.
     */
    public Device(){

    }

    /**
     * "device info" with its "product type" and "label", and the top-level "id", are required: a
     * missing one makes the org.json getter throw JSONException and no Device is built. Every
     * other key is optional and leaves its field at the default.
     */
    public Device(JSONObject dev, String serverId) throws JSONException {
        this.key = serverId;
        JSONObject deviceInfo = dev.getJSONObject("device info");
        if(dev.has("IR product info")) {
            JSONObject IR_info = dev.getJSONObject("IR product info");
            if (IR_info.has("product")) {
                irProduct = IR_info.getString("product");
            }
            if (IR_info.has("vendor")) {
                irVendor = IR_info.getString("vendor");
            }
            if (IR_info.has("description")) {
                irDescription = IR_info.getString("description");
            }
        }

        // A missing "type" becomes DeviceType.notDefined rather than null.
        if(deviceInfo.has("type")){
            type=DeviceType.fromLabel(deviceInfo.getString("type"));
        }else {
            type=DeviceType.notDefined;
        }

        this.serverId = dev.getString("id");
        this.productType = deviceInfo.getString("product type");
        if (deviceInfo.has("address")) {
            // A present JSON null gives an empty string; an absent key leaves address null.
            this.address = deviceInfo.isNull("address")?"":deviceInfo.getString("address");
        }
        if (dev.has("heating devices")) {
            // getJSONArray throws if the value is not an array, which aborts construction; the
            // array is kept only as its JSON text.
            this.heatingDevices = dev.getJSONArray("heating devices").toString();
        }
        if(dev.has("cooling devices")){
            this.coolingDevices = dev.getJSONArray("cooling devices").toString();
        }
        if (dev.has("schedule")) {
            this.schedule = dev.getString("schedule");
        }
        if (dev.has("schedule2")) {
            // Unlike "schedule", any failure reading "schedule2" is swallowed and leaves
            // secondarySchedule null instead of aborting construction.
            try{
                this.secondarySchedule = dev.getString("schedule2");
            }catch(Exception e){
                this.secondarySchedule = null;
            }

        }
        if (dev.has("temperature sensor")) {
            this.temperatureSensor = new ProductItem(dev.getJSONObject("temperature sensor"));
        }
        // offset, MaxTemp and zone stay 0 when their keys are absent.
        if (dev.has("offset")) {
            this.temperatureOffset = dev.getDouble("offset");
        }
        if (dev.has("MaxTemp")) {
            this.maxTemp = dev.getDouble("MaxTemp");
        }
        if (dev.has("zone")) {
            this.zone = dev.getInt("zone");
        }

        this.label = deviceInfo.getString("label");
        if (dev.has("actions info")) {
            // Both the parsed actions and the object's text are kept; a non-object entry makes
            // parseActions throw, which aborts construction.
            this.actions = parseActions(dev.getJSONObject("actions info"));
            this.actionsInfo = dev.getJSONObject("actions info").toString();
        }
        if (dev.has("primary actions")) {
            this.primaryActions = dev.getJSONArray("primary actions").toString();
        }
        if (dev.has("secondary actions")) {
            this.secondaryActions = dev.getJSONArray("secondary actions").toString();
        }
        busy = false;
    }


    public Channel getState(ChannelType type) {
        return findState(type, primaryStates);
    }

    public Channel getOldState(ChannelType type) {
        return findState(type, secondaryStates);
    }


    /**
     * Linear scan returning the first channel of the given type; a null array gives null, and a
     * null entry stops the scan, so for {brightness, null, on} a search for on returns null.
     */
    private Channel findState(ChannelType type, Channel[] states) {
        if (states == null) {
            return null;
        }
        for (Channel state : states) {
            if (state == null) {
                return null;
            }
            if (state.type == type) {
                return state;
            }
        }
        return null;
    }



    /**
     * Builds one Channel per key in the order keys() yields them, sized to the key count; for an
     * object with keys "on" and "brightness" the result has exactly two entries.
     */
    public static Channel[] parseStates(JSONObject states) {
        Iterator<String> iterator = states.keys();
        Channel[] parsed = new Channel[states.length()];
        int i = 0;
        while (iterator.hasNext()) {
            String type = iterator.next();
            try {
                parsed[i] = new Channel(type, states.getString(type));
            } catch (JSONException e) {
                e.printStackTrace();
                // An unreadable value still gets an empty Channel at its slot, so the array has no
                // null gap that would end findState early.
                parsed[i] = new Channel();
            }
            i++;
        }
        return parsed;
    }

    /**
     * Same layout as parseStates, but every value must be a JSON object; one that isn't throws
     * JSONException out of the whole parse instead of leaving a placeholder.
     */
    public static Parameter[] parseActions(JSONObject states) throws JSONException {
        Iterator<String> iterator = states.keys();
        Parameter[] parsed = new Parameter[states.length()];
        int i = 0;
        while (iterator.hasNext()) {
            String type = iterator.next();
            parsed[i] = new Parameter(type, states.getJSONObject(type));
            i++;
        }
        return parsed;
    }


    /**
     * The three lookups return the first match, or null. getActionByName also answers null for a
     * device without actions (requestJson drops an empty "actions info"), as ThermostatListLoader
     * asks it of every device; the other two require actions to be non-null.
     */
    public Parameter getActionByName(String name) {
        if (actions == null) return null;
        for (Parameter action : actions)
            if (action.name.equals(name)) return action;
        return null;
    }

    public Parameter getActionByParam(DeviceCommand param) {
        for (Parameter action : actions) {
            if (action.factory == param) return action;
        }
        return null;
    }

    public Parameter getActionByType(ParamType type) {
        for (Parameter action : actions) {
            if (action.type == type) return action;
        }
        return null;
    }


    /**
     * A device without a locked channel counts as unlocked; isAutomatic and isDelayed follow the
     * same rule. execute does nothing while locked or automatic, executeWithState only checks the
     * lock.
     */
    public boolean isLocked() {
        Channel locked = getState(ChannelType.locked);
        return locked == null?false:locked.active;
    }

    public boolean isAutomatic() {
        Channel automatic = getState(ChannelType.automat);
        return automatic == null?false:automatic.active;
    }

    public boolean isDelayed() {
        Channel delayed = getState(ChannelType.delay);
        return delayed == null?false:delayed.active;
    }

    /**
     * Returns label, which is null for a device built with the no-argument constructor until label
     * is assigned.
     */
    @Override
    public String toString() {
        return label;
    }

    /**
     * Devices are equal when their identifiers match; any non-Device argument goes to
     * Object.equals, which is false because it can't be this instance.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Device) {
            return identifier == ((Device) o).identifier;
        }
        return super.equals(o);
    }


    /**
     * Order decides: invalid beats everything, then motor, then any inside or outside temperature
     * gives heatTwoTemp before the seven-channel valve test. A device with temperature and mode
     * but no correction channel reaches heatReal. Only without a temperature channel do actions
     * matter.
     */
    public static DeviceCategory detectKind(Device dev) {
        if (dev.getState(ChannelType.invalid) != null)
            return DeviceCategory.invalid;
        else if (dev.getState(ChannelType.motor) != null)
            return DeviceCategory.gate;
        else if (dev
                .getState(ChannelType.temperatureIn) != null
                || dev.getState(ChannelType.temperatureOut) != null) {
            return DeviceCategory.heatTwoTemp;
        } else if (dev.getState(ChannelType.temperature) != null
                && dev.getState(ChannelType.openWindow) != null
                && dev.getState(ChannelType.openValve) != null
                && dev.getState(ChannelType.battery) != null
                && dev.getState(ChannelType.requestTemperature) != null
                && dev.getState(ChannelType.openWindowSensitivity) != null
                && dev.getState(ChannelType.openWindowOffTime) != null) {
            return DeviceCategory.heatThermoVentil;
        } else if (dev.getState(ChannelType.temperature) != null
                && dev.getState(ChannelType.mode) != null
                && dev.getState(ChannelType.correction) != null) {
            return DeviceCategory.heatCollArea;
        } else if (dev.getState(ChannelType.temperature) != null) {
            return DeviceCategory.heatReal;
        } else if (dev.actions == null) {
            return DeviceCategory.noAction;
        }
        // The first action whose factory matches decides, so array order counts: [on, brightness]
        // gives bool, [brightness, on] gives integer. A brightness action on a device that also
        // has red, green and blue matches nothing and the loop moves on until a colour action
        // returns rgb.
        for (Parameter par : dev.actions) {
            if (par.factory == DeviceCommand.blue || par.factory == DeviceCommand.green || par.factory == DeviceCommand.red)
                return DeviceCategory.rgb;
            if (par.factory == DeviceCommand.brightness
                    && (dev.getActionByParam(DeviceCommand.blue) == null
                    || dev.getActionByParam(DeviceCommand.red) == null || dev
                    .getActionByParam(DeviceCommand.green) == null))
                return DeviceCategory.integer;
            if (par.factory == DeviceCommand.on)
                return DeviceCategory.bool;
            if (par.factory == DeviceCommand.rollDown
                    || par.factory == DeviceCommand.rollUp)
                return DeviceCategory.shutters;

        }
        return DeviceCategory.noAction;
    }


    /**
     * Used by execute and executeWithState. Unlike detectKind it checks the type and safeon first,
     * tests whiteBalance, and derives the heating kinds from actions instead of channels.
     */
    public static DeviceCategory detectCategory(Device dev) {
        // Compares the constant's name, so only a type whose constant is named TV maps to tv.
        if(dev.type.name().equals("TV"))
            return DeviceCategory.tv;
        else if (dev.actions != null && dev.getActionByParam(DeviceCommand.safeon) != null) {
            return DeviceCategory.safeon;
        }
        else if (dev.getState(ChannelType.invalid) != null)
            return DeviceCategory.invalid;
        else if (dev.getState(ChannelType.motor) != null)
            return DeviceCategory.gate;
        else if (dev.getState(ChannelType.whiteBalance) != null) {
            return DeviceCategory.white;
        }

        else if (dev.getState(ChannelType.invalid) != null)
            return DeviceCategory.invalid;

        else if (dev.actions == null) {
            return DeviceCategory.noAction;
        }
        else if((dev.getActionByParam(DeviceCommand.correction) != null) && (dev.getActionByParam(DeviceCommand.mode) != null)){
            return DeviceCategory.heatCollArea;
        }
        else if((dev.getActionByParam(DeviceCommand.openWindowOffTime) != null) &&
                (dev.getActionByParam(DeviceCommand.openWindowSensitivity) != null)&&
                (dev.getActionByParam(DeviceCommand.requestedTemperatue) != null)){
            return DeviceCategory.heatThermoVentil;
        }
        // Same first-match loop as in detectKind.
        for (Parameter par : dev.actions) {
            if (par.factory == DeviceCommand.blue || par.factory == DeviceCommand.green || par.factory == DeviceCommand.red)
                return DeviceCategory.rgb;
            if (par.factory == DeviceCommand.brightness
                    && (dev.getActionByParam(DeviceCommand.blue) == null
                    || dev.getActionByParam(DeviceCommand.red) == null || dev
                    .getActionByParam(DeviceCommand.green) == null))
                return DeviceCategory.integer;
            if (par.factory == DeviceCommand.on)
                return DeviceCategory.bool;
            if (par.factory == DeviceCommand.rollDown
                    || par.factory == DeviceCommand.rollUp)
                return DeviceCategory.shutters;

        }
        return DeviceCategory.noAction;
    }


    /**
     * Toggles the device. Nothing is sent unless primaryActions is non-empty text or actions is
     * non-empty, and the device is neither locked nor automatic.
     */
    public static void execute(Device device) {
        if ((!TextUtils.isEmpty(device.primaryActions)||(device.actions!=null&&device.actions.length!=0))
                && (!device.isLocked())&&(!device.isAutomatic())) {
            // IR devices skip this check. For others, a primaryActions of "[]" stops here; null or
            // unparsable text only prints the exception and the toggle goes on.
            if(!device.productType.equals("IR")) {
                try {
                    if (new JSONArray(device.primaryActions).length() == 0) return;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Every branch leaves acts and states the same length: two in white, four in rgb, one
            // otherwise after the fill-in below.
            Parameter[] acts = null;
            Object[] states = null;
            Parameter acts0 = null;
            // Kept as the value for branches that set none.
            Object turnOnTo = JSONObject.NULL;
            switch (detectCategory(device)) {
                // Instead of sending an action, asks RequestService for fresh states of this
                // device only, with notif false, and returns.
                case invalid:
                    Intent service = new Intent(Application.getInstance(),
                            RequestService.class);
                    service.putExtra("requestType", RequestType.states);
                    service.putExtra("devices", new String[]{device.serverId});
                    service.putExtra("notif", false);
                    Application.getInstance().startService(service);
                    return;
                case white:
                    Channel state;
                    if ((state = device.getState(ChannelType.brightness)) != null) {
                        acts0 = device
                                .getActionByParam(DeviceCommand.brightness);

                        // Toggle rule: a lit device saves its brightness channel as the old state
                        // and goes to intMin; a dark one restores a non-zero old value capped at
                        // intMax, else intMax. With intMin 0 and intMax 100: current 60 saves 60
                        // and sends 0; current 0 with old 150 sends 100, with old 40 sends 40.
                        if (state.intValue > 0) {
                            Logger.info(Device.class, "Turning off -> Saving state to old states: "
                                    + device.serverId);
                            DeviceProvider.updateOldState(
                                    new Channel[]{state},
                                    device.serverId);
                            turnOnTo = acts0.intMin;
                        } else {
                            Channel old;
                            if ((old = device.getOldState(ChannelType.brightness)) != null
                                    && old.intValue != 0) {
                                if (old.intValue > acts0.intMax) {
                                    turnOnTo = acts0.intMax;
                                } else {
                                    turnOnTo = old.intValue;
                                }
                            } else {
                                Logger.info(Device.class,"No old state -> using MAX value");
                                turnOnTo = acts0.intMax;
                            }
                        }
                        Parameter balanceAction = device
                                .getActionByParam(DeviceCommand.whiteBalance);
                        acts = new Parameter[]{acts0, balanceAction};
                        Channel state0 = device.getState(ChannelType.whiteBalance);
                        // White is chosen only when a whiteBalance channel exists, so state0 is
                        // set; the current balance is resent next to the new brightness.
                        states = new Object[]{turnOnTo, state0.intValue};
                    } else
                        return;
                    break;
                case shutters:
                    // shutters get the opposite direction's action with no value
                    if ((state = device.getState(ChannelType.rollUp)) != null) {
                        if (state.active) {
                            acts0 = device
                                    .getActionByParam(DeviceCommand.rollDown);
                        } else {
                            acts0 = device
                                    .getActionByParam(DeviceCommand.rollUp);
                        }
                    } else {
                        return;
                    }
                    break;
                default:
                    if ((state = device.getState(ChannelType.brightness)) != null) {
                        acts0 = device
                                .getActionByParam(DeviceCommand.brightness);

                        // Same toggle rule as the white branch, sending brightness alone.
                        if (state.intValue > 0) {
                            Logger.info(Device.class, "Turning off -> Saving state to old states: "
                                    + device.serverId);
                            DeviceProvider.updateOldState(
                                    new Channel[]{state},
                                    device.serverId);
                            turnOnTo = acts0.intMin;
                        } else {
                            Channel old;
                            if ((old = device.getOldState(ChannelType.brightness)) != null
                                    && old.intValue != 0) {
                                if (old.intValue > acts0.intMax) {
                                    turnOnTo = acts0.intMax;
                                } else {
                                    turnOnTo = old.intValue;
                                }
                            } else {
                                Logger.info(Device.class,"No old state -> using MAX value");
                                turnOnTo = acts0.intMax;
                            }
                        }
                    } else if ((state = device.getState(ChannelType.on)) != null) {
                        if(device.getActionByParam(DeviceCommand.on)==null){
                            acts0 = device
                                    .getActionByType(ParamType.boolParam);
                        }else{
                            acts0 = device
                                    .getActionByParam(DeviceCommand.on);
                        }

                        if (acts0 == null) {
                            return;
                        }

                        turnOnTo = !state.active;
                    } else
                        return;
                    break;
                // Actions go out as red, green, blue, brightness; each states array below uses
                // that order.
                case rgb:
                    acts0 = device
                            .getActionByParam(DeviceCommand.brightness);
                    state = device.getState(ChannelType.brightness);
                    Channel state1 = device.getState(ChannelType.demo);
                    // colour sent while the demo runs: white when turning off, black otherwise
                    int demoColor = 0;
                    if (state != null) {
                        if (state.intValue > 0) {
                            Logger.info(Device.class, "Turning off -> Saving state to old states: "
                                    + device.serverId);
                            DeviceProvider.updateOldState(
                                    new Channel[]{state},
                                    device.serverId);
                            turnOnTo = acts0.intMin;
                            if (state1.active) {
                                demoColor = 255;
                            }
                        } else {
                            Channel old;
                            if ((old = device.getOldState(ChannelType.brightness)) != null
                                    && old.intValue != 0) {
                                if (old.intValue > acts0.intMax) {
                                    turnOnTo = acts0.intMax;
                                } else {
                                    turnOnTo = old.intValue;
                                }
                            } else {
                                Logger.info(Device.class,"No old state -> using MAX value");
                                turnOnTo = acts0.intMax;
                            }
                        }

                    } else {
                        return;
                    }
                    Parameter acts1 = device
                            .getActionByParam(DeviceCommand.red);
                    Parameter acts2 = device
                            .getActionByParam(DeviceCommand.blue);
                    Parameter acts3 = device
                            .getActionByParam(DeviceCommand.green);

                    acts = new Parameter[]{acts1, acts3, acts2, acts0};
                    // While the demo runs the colours are demoColor and brightness 0 whatever
                    // turnOnTo holds: turning off gives [255, 255, 255, 0], turning on gives [0,
                    // 0, 0, 0].
                    if (state1.active) {
                        states = new Object[]{demoColor, demoColor, demoColor, 0};
                    } else
                    if (device.getState(ChannelType.red).intValue == 0
                            && device.getState(ChannelType.green).intValue == 0
                            && device.getState(ChannelType.blue).intValue == 0
                            ) {
                        // All colours at 0 would stay dark, so this sends white at 127 in place of
                        // the computed brightness.
                        states = new Object[]{255, 255, 255, 127};

                    }
                    else {
                        Channel state2 = device.getState(ChannelType.red);
                        Channel state3 = device.getState(ChannelType.blue);
                        Channel state4 = device.getState(ChannelType.green);
                        states = new Object[]{state2.intValue,
                                state4.intValue, state3.intValue, turnOnTo};
                    }
                    break;
            }
            // Branches that built no arrays send their single action with turnOnTo.
            if (acts == null)
                acts = new Parameter[]{acts0};

            if (states == null)
                states = new Object[]{turnOnTo};
            // One request carries every action of the toggle.
            RequestSender.INSTANCE.sendDeviceAction(device.serverId, acts, states);
        }
    }


    /**
     * Sets the device on or off as turnon says rather than flipping it; only the lock is checked,
     * not automatic mode or primaryActions.
     */
    public static void executeWithState(Device device, boolean turnon) {
        Parameter[] acts = null;
        Object[] states = null;
        Parameter acts0 = null;
        Object turnOnTo;
        if (!device.isLocked()) {
            // Only rgb has its own branch; white, shutters and every other category use the
            // default branch, so a white device sends brightness alone.
            DeviceCategory kind = detectCategory(device);
            switch (kind) {
                case rgb:
                    Logger.debug(Device.class, "RGB case");
                    Channel state = device.getState(ChannelType.brightness);
                    acts0 = device
                            .getActionByParam(DeviceCommand.brightness);
                    if (state != null) {
                        if (turnon) {
                            // No old state is saved or restored here: on sends intMax, off sends
                            // intMin.
                            turnOnTo = acts0.intMax;
                        } else {
                            turnOnTo = acts0.intMin;
                        }

                    } else
                        return;
                    Parameter acts1 = device
                            .getActionByParam(DeviceCommand.red);
                    Parameter acts2 = device
                            .getActionByParam(DeviceCommand.blue);
                    Parameter acts3 = device
                            .getActionByParam(DeviceCommand.green);

                    acts = new Parameter[]{acts1, acts3, acts2, acts0};
                    Channel state2 = device.getState(ChannelType.red);
                    Channel state3 = device.getState(ChannelType.blue);
                    Channel state4 = device.getState(ChannelType.green);
                    // The current colour channels are resent unchanged with the new brightness.
                    states = new Object[]{state2.intValue,
                            state4.intValue, state3.intValue, turnOnTo};
                    Logger.debug(Device.class, acts.length + " Length actions");
                    Logger.debug(Device.class, states.length + " Length actionStates");

                    break;

                default:
                    if (device.getState(ChannelType.brightness) != null) {
                        acts0 = device
                                .getActionByParam(DeviceCommand.brightness);
                        // Brightness devices go to intMax or intMin, exactly as in the rgb branch.
                        if (turnon) {
                            turnOnTo = acts0.intMax;
                        } else {
                            turnOnTo = acts0.intMin;
                        }
                    } else if (device.getState(ChannelType.on) != null) {
                        if(device.getActionByParam(DeviceCommand.on)==null){
                            acts0 = device
                                    .getActionByType(ParamType.boolParam);
                        }else{
                            acts0 = device
                                    .getActionByParam(DeviceCommand.on);
                        }
                        if (acts0 == null) {
                            return;
                        }

                        // turnon is boxed to Boolean and sent as the value, with the same action
                        // choice as in execute.
                        turnOnTo = turnon;
                        Logger.debug(Device.class, "zapinam ON/OFF default");
                    } else
                        return;

                    break;

            }
            // Branches that built no arrays send the single action with turnOnTo.
            if (acts == null)
                acts = new Parameter[]{acts0};

            if (states == null)
                states = new Object[]{turnOnTo};

            RequestSender.INSTANCE.sendDeviceAction(device.serverId, acts, states);
        }

    }
}
