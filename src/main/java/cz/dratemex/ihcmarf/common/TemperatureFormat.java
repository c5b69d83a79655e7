/*
 * Appends "°C" to the text unchanged; it is not parsed or rounded.
 */
package cz.dratemex.ihcmarf.common;

/**
 * Display text of a temperature.
 */
public class TemperatureFormat {

    /**
     * "21" gives "21°C".
     */
    public static String format(String temperature) {
        return temperature + "°C";
    }
}
