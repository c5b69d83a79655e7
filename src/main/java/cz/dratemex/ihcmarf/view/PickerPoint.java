package cz.dratemex.ihcmarf.view;

/**
 * Point model for drawing on WhitePickerView.
 * Contains only x and y coordinates.
 * */
class PickerPoint {
    final WhitePickerView owner;

    /**
     * Public and mutable; the constructor arguments a and b only set their starting values.
     */
    public float x, y;

    /**
     * Constructor for PickerPoint.
     * @param owner WhitePickerView, that will be painted.
     * @param a Starting x coordinate
     * @param b Starting y coordinate
     * */
    public PickerPoint(WhitePickerView owner, float a, float b) {
        this.owner = owner;
        this.x = a;
        this.y = b;
    }
}
