/*
 * Stand-in for AFreeChart 0.0.4's PaintType (org.afree.graphics; the library is served by no
 * registry here): how a chart part is painted. This stand-in paints plain colours only.
 */
package org.afree.graphics;

public interface PaintType {

    /** The ARGB colour to paint with. */
    int getColor();
}
