/*
 * Turns one state name and value pair into typed fields: the name through ChannelType.fromLabel,
 * the value as a boolean or a number, with the original text kept in rawValue.
 */
package cz.dratemex.ihcmarf.model;

import java.io.Serializable;

/**
 * One state value of a device, as read from the device state JSON: {"on": true},
 * {"brightness": 60}, {"temperature": 21.5}.
 */
public class Channel implements Serializable {

    public ChannelType type = ChannelType.unknown;
    /**
     * The state name as the server sent it.
     */
    public String label;
    /**
     * The value text as the server sent it ("null" for a JSON null).
     */
    public String rawValue;
    public int intValue;
    public double value;
    public boolean active;
    /**
     * The server sent a value (not null), so the state is known.
     */
    public boolean real;

    public Channel() {
    }

    /**
     * "true"/"false" give active and 1/0; a number gives value, its rounded int and active when
     * it is not 0.
     */
    public Channel(String type, String value) {
        this.label = type;
        this.type = ChannelType.fromLabel(type);
        this.rawValue = value;
        // A missing value or the text "null" leaves real false and the other fields at their
        // defaults: value 0, intValue 0, active false.
        this.real = value != null && !"null".equals(value);
        // equalsIgnoreCase lets "TRUE" and "True" count as on as well.
        if ("true".equalsIgnoreCase(value)) {
            this.active = true;
            this.intValue = 1;
            this.value = 1;
        } else if ("false".equalsIgnoreCase(value)) {
            // intValue and value are already 0 by default, so false needs no other assignment.
            this.active = false;
        } else if (value != null) {
            try {
                this.value = Double.parseDouble(value);
                // Math.round rounds half up: 21.5 gives 22 and -0.5 gives 0.
                this.intValue = (int) Math.round(this.value);
                // Any nonzero number counts as active, so a brightness of 0.4 is active even
                // though intValue is 0.
                this.active = this.value != 0;
            } catch (NumberFormatException e) {
                // not a number: the text stays in rawValue only
            }
        }
    }

    @Override
    public String toString() {
        return label + "=" + rawValue;
    }
}
