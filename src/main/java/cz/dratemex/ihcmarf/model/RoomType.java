/*
 * Maps room kinds to and from the labels the server uses; Room reads its type through fromLabel.
 */
package cz.dratemex.ihcmarf.model;

/**
 * Room kinds, each with the label the server uses; fromLabel maps a label back to its constant.
 */
public enum RoomType {
    living_room("living room"),
    bedroom("bedroom"),
    child_room("child room"),
    kitchen("kitchen"),
    dining_room("dining room"),
    bathroom("bathroom"),
    toilet("toilet"),
    hall("hall"),
    workroom("workroom"),
    study("study"),
    guestroom("guestroom"),
    laundry("laundry"),
    garage("garage"),
    cellar("cellar"),
    garden("garden"),
    pool("pool"),
    bar("bar"),
    floor("floor"),
    ground_floor("ground floor"),
    misc("misc");

    private final String label;

    RoomType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Unknown labels give misc.
     */
    public static RoomType fromLabel(String label) {
        for (RoomType type : values()) {
            // Accepts either the server label or the constant's name, so "living room" and
            // "living_room" both give living_room. A null label matches nothing and ends as misc.
            if (type.label.equals(label) || type.name().equals(label)) return type;
        }
        return misc;
    }
}
