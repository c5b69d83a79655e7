/*
 * Sorts ItemInfo objects by ascending position; for example, 2 comes before 5 because 2 - 5 is
 * negative.
 */
package cz.dratemex.ihcmarf.view;

import java.util.Comparator;

/**
 * Compares ItemInfo.position of two ItemInfos.
 */
final class ItemPositionComparator implements Comparator<ItemInfo> {
    public int compare(ItemInfo lhs, ItemInfo rhs) {
        return lhs.position - rhs.position;
    }
}
