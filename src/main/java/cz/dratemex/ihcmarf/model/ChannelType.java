/*
 * Maps the server's state names to constants and back: getLabel and toString give the name used in
 * outgoing JSON, and fromLabel turns an incoming name into a constant, with unknown as the
 * fallback for anything it cannot place.
 */
package cz.dratemex.ihcmarf.model;

/**
 * Kinds of device state, each with the state name the server uses; fromLabel maps a state name
 * back to its constant.
 */
public enum ChannelType {
    /**
     * Default type of a new Channel and the result for every name fromLabel cannot match.
     */
    unknown("unknown"),
    invalid("invalid"),
    on("on"),
    brightness("brightness"),
    red("red"),
    green("green"),
    blue("blue"),
    whiteBalance("white balance"),
    demo("demo"),
    automat("automat"),
    locked("locked"),
    delay("delay"),
    rollUp("roll up"),
    rollDown("roll down"),
    motor("motor"),
    direction("direction"),
    doors("doors"),
    sensor("sensor"),
    setTime("set time"),
    increaseSetTime("increase set time"),
    decreaseSetTime("decrease set time"),
    temperature("temperature"),
    temperatureIn("temperature IN"),
    temperatureOut("temperature OUT"),
    combi("combi"),
    requestTemperature("requested temperature"),
    set_temperature("set temperature"),
    get_temperature("get temperature"),
    openWindow("open window"),
    openWindowSensitivity("open window sensitivity"),
    openWindowOffTime("open window off time"),
    openValve("open valve"),
    battery("battery"),
    mode("mode"),
    correction("correction"),
    controll("controll"),
    power("power"),
    heating("heating"),
    cooling("cooling"),
    speedFan("speed fan");

    private final String label;

    ChannelType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The server's state name, as it is sent back in JSON.
     */
    @Override
    public String toString() {
        return label;
    }

    /**
     * Exact names first (in any case); then the "set time" names, which come as "increase: set
     * time" and the like. "delayed on/off: set time" stay unknown: the switch screens read them
     * by label. Anything else is unknown.
     */
    public static ChannelType fromLabel(String label) {
        // Guards the contains calls below, which would throw NullPointerException on a null label.
        if (label == null) return unknown;
        // A linear scan on every call; the comparison ignores case, so "Temperature IN" gives
        // temperatureIn.
        for (ChannelType type : values()) {
            if (type.label.equalsIgnoreCase(label)) return type;
        }
        // Reached only when no exact label matched; contains is case-sensitive, unlike the loop
        // above.
        if (label.contains("set time")) {
            // The tests run in order, so a name holding both "delayed" and "increase" gives
            // increaseSetTime; "off: set time" matches none of the three words and falls through
            // to setTime.
            if (label.contains("increase")) return increaseSetTime;
            if (label.contains("decrease")) return decreaseSetTime;
            if (label.contains("delayed")) return unknown;
            return setTime;
        }
        return unknown;
    }
}
