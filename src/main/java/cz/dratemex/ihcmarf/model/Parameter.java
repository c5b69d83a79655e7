/*
 * Parses one device action from its JSON spec. The type string picks a ParamType, and that type
 * decides whether the range goes into the int fields or the real ones. The name and the type
 * together then pick the DeviceCommand. A Parameter prints as its name.
 */
package cz.dratemex.ihcmarf.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One action of a device, parsed from an "actions info" entry such as
 * {"type": "int", "min": 0, "max": 100, "step": 1}.
 */
public class Parameter implements Serializable {

    /**
     * The action's JSON key, e.g. "brightness" or "delayed off: set time".
     */
    public String name;
    public DeviceCommand factory;
    public ParamType type;
    public int intMin, intMax, intStep;
    public double realMin, realMax, realStep;

    public Parameter() {
    }

    public Parameter(String name, JSONObject spec) throws JSONException {
        this.name = name;
        // A missing or null "type" gives noParam, because isNull is true for an absent key.
        // noParam, intParam and boolParam all take the int branch below.
        this.type = parseType(spec.isNull("type") ? null : spec.getString("type"));
        if (type == ParamType.realParam) {
            realMin = spec.optDouble("min", 0);
            realMax = spec.optDouble("max", 0);
            realStep = spec.optDouble("step", 0);
        } else {
            intMin = spec.optInt("min", 0);
            intMax = spec.optInt("max", 0);
            // The step defaults to 1 for int ranges, but to 0 for real ones.
            intStep = spec.optInt("step", 1);
        }
        this.factory = DeviceCommand.parse(name, type);
    }

    private static ParamType parseType(String type) {
        if ("int".equals(type)) return ParamType.intParam;
        if ("bool".equals(type)) return ParamType.boolParam;
        if ("real".equals(type)) return ParamType.realParam;
        return ParamType.noParam;
    }

    @Override
    public String toString() {
        return name;
    }
}
