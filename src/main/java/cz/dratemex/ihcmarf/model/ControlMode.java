/*
 * The two things a heat source can do, each with the source type code the server uses, and
 * fromLabel to read a code back into a constant.
 */
package cz.dratemex.ihcmarf.model;

/**
 * What a heat source does; the code is the "source type" the server uses.
 */
public enum ControlMode {
    heating("heating"),
    cooling("cooling");

    private final String code;

    ControlMode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Unknown or missing codes give heating.
     */
    public static ControlMode fromLabel(String label) {
        for (ControlMode mode : values()) {
            // An exact, case-sensitive match; a null label never equals a code and so falls
            // through to heating.
            if (mode.code.equals(label)) return mode;
        }
        return heating;
    }
}
