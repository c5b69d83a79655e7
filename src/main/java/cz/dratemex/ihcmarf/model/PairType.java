/*
 * Tells a RoomPair whether its second room slot is filled.
 */
package cz.dratemex.ihcmarf.model;

/**
 * Whether a row of room tiles holds one room or two.
 */
public enum PairType {
    one, two
}
