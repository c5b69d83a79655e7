/*
 * Lists the kinds of action group the scene editor builds, and maps each DeviceCommand to one of
 * them through fromCommand.
 */
package cz.dratemex.ihcmarf.scenes;

import cz.dratemex.ihcmarf.model.DeviceCommand;

public enum ActionType {
    noAction,
    onOff,
    rgb,
    brightness,
    time,
    correction,
    mode,
    controll,
    power,
    white,
    shutters;

    /**
     * Several commands share a type: on and notDefinedBool give onOff, brightness and
     * notDefinedInt give brightness, red, green and blue give rgb, and rollDown, rollUp and stop
     * give shutters. A command with no case, such as automat or deviceAction, falls to the default
     * branch and keeps the initial noAction, so the result is never null.
     */
    public static ActionType fromCommand(DeviceCommand action) {
        ActionType actionType = noAction;
        switch (action) {
            default:
                break;

            case on:
            case notDefinedBool:
                actionType = onOff;
                break;

            case brightness:
            case notDefinedInt:
                actionType = brightness;
                break;

            case red:
            case green:
            case blue:
                actionType = rgb;
                break;

            case timeAction:
                actionType = time;
                break;

            case correction:
                actionType = ActionType.correction;
                break;

            case mode:
                actionType = ActionType.mode;
                break;

            case controll:
                actionType = ActionType.controll;
                break;

            case power:
                actionType = ActionType.power;
                break;

            case rollDown:
            case rollUp:
            case stop:
                actionType = shutters;
                break;

            case whiteBalance:
                actionType = white;
                break;
        }
        return actionType;
    }

}
