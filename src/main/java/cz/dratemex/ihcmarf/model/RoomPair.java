/*
 * Pairs rooms for one row of tiles; kind is set only here, from whether second is null.
 */
package cz.dratemex.ihcmarf.model;

/**
 * One row of room tiles: the first room and, for kind two, the second.
 */
public class RoomPair {
    public Room first;
    public Room second;
    public PairType kind;

    public RoomPair(Room first, Room second) {
        this.first = first;
        this.second = second;
        this.kind = second == null ? PairType.one : PairType.two;
    }
}
