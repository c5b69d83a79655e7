package cz.dratemex.ihcmarf.energy;

/**
 * Energy meter constants.
 */
public class EnergyConstants {

    /**
     * Meter type tokens found in meter point names; a name with none of them is an RFPM point.
     */
    public static final String[] METER_TYPES = {"RFPM", "RFTM"};
}
