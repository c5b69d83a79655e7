/*
 * Holds string constants in public static fields that are not final, so any code can reassign
 * them. TYPES and keys refer to the very same array as ELAN_MODELS, so changing an element through
 * one changes all three.
 */
package cz.dratemex.ihcmarf.common;

/**
 * Keys of the firmware components and of the launch counter used by the rating prompt.
 */
public class FirmwareKeys {

    public static String LAUNCH_COUNT = "launch_count";
    public static String RATING_DONE = "rating_done";

    /**
     * Controller models; the panel's /api info carries "<model> version" for its own model.
     */
    public static String[] ELAN_MODELS = {"ELAN-RF", "ELAN-RF-WI", "ELAN-IR"};

    /**
     * Models whose info key decides the panel's radio protocol (ELAN-IR gives "ir").
     */
    public static String[] TYPES = ELAN_MODELS;

    /**
     * Firmware components, one entry each in the firmware catalogue.
     */
    public static String[] keys = ELAN_MODELS;
}
