/*
 * A scene step held as two parallel arrays, so keys and values must keep the same length and
 * order.
 */
package cz.dratemex.ihcmarf.model;

import java.io.Serializable;

/**
 * One step of a scene: the values it sets on one device, keys[i] = values[i].
 */
public class Action implements Serializable {
    /**
     * Server id of the device.
     */
    public String target;
    public String[] keys;
    public Object[] values;
}
