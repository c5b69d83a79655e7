/*
 * One output level: its number, a display value and optional red, green, blue and white channels,
 * ordered by ascending level number.
 */
package cz.dratemex.ihcmarf.model;

import java.io.Serializable;

public class OutputLevel implements Serializable, Comparable {
    @Override
    public int compareTo(Object o) {
        return compareByLevel((OutputLevel) o);
    }

    public int level;
    public String value;

    public int red;
    public int green;
    public int blue;
    public int white;

    public OutputLevel() {
    }

    public OutputLevel(int level, String value, int r, int g, int b, int w) {
        this.level = level;
        this.value = value;
        // Colour channels are set only when all three are non-negative, otherwise all stay 0; e.g.
        // (255, -1, -1, 10) leaves red 0 and sets white to 10.
        if ( (r >= 0) && (g >= 0) && (b >= 0) ) {
            this.red = r;
            this.green = g;
            this.blue = b;
        }
        if ( (w >= 0) ) {
            this.white = w;
        }
    }

    public int compareByLevel(OutputLevel anotherLevel) {
        return (this.level - anotherLevel.level);
    }
}
