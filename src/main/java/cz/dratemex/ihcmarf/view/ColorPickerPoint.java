package cz.dratemex.ihcmarf.view;

/**
 * Point model for drawing on ColorPickerView.
 * Contains only x and y coordinates.
 * */
class ColorPickerPoint {
    final ColorPickerView owner;

    /**
     * Public and mutable; the constructor arguments a and b only set their starting values.
     */
    public float x, y;

    /**
     * Constructor for ColorPickerPoint.
     * @param owner ColorPickerView, that will be painted.
     * @param a Starting x coordinate
     * @param b Starting y coordinate
     * */
    public ColorPickerPoint(ColorPickerView owner, float a, float b) {
        this.owner = owner;
        this.x = a;
        this.y = b;
    }
}
