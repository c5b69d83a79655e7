/*
 * Stand-in for AFreeChart 0.0.4's SolidColor (org.afree.graphics; the library is served by no
 * registry here): one plain ARGB colour.
 */
package org.afree.graphics;

public class SolidColor implements PaintType {

    private final int color;

    public SolidColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }
}
