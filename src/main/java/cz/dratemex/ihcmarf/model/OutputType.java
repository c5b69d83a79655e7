/*
 * Lists the five output kinds and converts them to and from three string forms: short names, keys
 * equal to the constant names, and product codes. Unmatched non-null input gives null in each
 * lookup.
 */
package cz.dratemex.ihcmarf.model;

public enum OutputType {
    switch_type,
    shutters_type,
    diming_type,
    rgb,
    white;

    /**
     * Maps "switch", "shutters" and "diming" to the _type constants; the match is exact and
     * case-sensitive, and a null name throws.
     */
    public static OutputType fromName(String name) {
        OutputType ot;
        if (name.equals("switch")) {
            ot = OutputType.switch_type;
        } else if (name.equals("shutters")) {
            ot = OutputType.shutters_type;
        } else if (name.equals("diming")) {
            ot = OutputType.diming_type;
        } else if (name.equals("rgb")) {
            ot = OutputType.rgb;
        } else if (name.equals("white")) {
            ot = OutputType.white;
        } else {
            ot = null;
        }

        return ot;
    }

    public static String toName(OutputType outputType) {
        String name;
        if (outputType == OutputType.switch_type) {
            name = "switch";
        } else if (outputType == OutputType.shutters_type) {
            name = "shutters";
        } else if (outputType == OutputType.diming_type) {
            name = "diming";
        } else if (outputType == OutputType.rgb) {
            name = "rgb";
        } else if (outputType == OutputType.white) {
            name = "white";
        } else {
            name = null;
        }

        return name;
    }

    /**
     * Checks substrings in a fixed order and the first hit wins, so a code containing both "RFJA"
     * and "RGB" counts as shutters, and RGB and White are tested before the dimmer codes.
     */
    public static OutputType fromProductCode(String productCode) {
        OutputType type;
        if (productCode.contains("RFSA") || productCode.contains("RFUS") || productCode.contains("RFSC")) {
            type = OutputType.switch_type;
        } else if (productCode.contains("RFJA")) {
            type = OutputType.shutters_type;
        } else if (productCode.contains("RGB")) {
            type = OutputType.rgb;
        } else if (productCode.contains("White")) {
            type = OutputType.white;
        } else if (productCode.contains("RFDA") || productCode.contains("RFDEL") || productCode.contains("RFDSC") || productCode.contains("RFDAC")) {
            type = OutputType.diming_type;
        } else {
            type = null;
        }

        return type;
    }

    /**
     * Returns the constant's own name; a null argument throws at the switch, which is caught and
     * printed, so null is returned.
     */
    public static String toKey(OutputType outputType) {
        String key = null;
        try {
            switch (outputType) {
                case switch_type:
                    key = "switch_type";
                    break;
                case shutters_type:
                    key = "shutters_type";
                    break;
                case diming_type:
                    key = "diming_type";
                    break;
                case rgb:
                    key = "rgb";
                    break;
                case white:
                    key = "white";
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return key;
    }

    /**
     * Inverse of toKey; a null key throws NullPointerException from the string switch, and it is
     * not caught here.
     */
    public static OutputType fromKey(String key) {
        String value = key;
        OutputType ot;

        switch (value) {
            case "switch_type":
                ot = OutputType.switch_type;
                break;
            case "shutters_type":
                ot = OutputType.shutters_type;
                break;
            case "diming_type":
                ot = OutputType.diming_type;
                break;
            case "rgb":
                ot = OutputType.rgb;
                break;
            case "white":
                ot = OutputType.white;
                break;
            default:
                ot = null;
                break;
        }

        return ot;
    }
}
