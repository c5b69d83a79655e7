/*
 * Holds a device's x and y on the floorplan, which the grid layout can rewrite, plus icon ids
 * looked up from its device type when it is created.
 */
package cz.dratemex.ihcmarf.activity;

import cz.dratemex.ihcmarf.common.UiResources;

public class PairPosition {
    final PairActivity activity;
    public double x, y;
    public int[] iconIds;

    public PairPosition(PairActivity activity, double x, double y, cz.dratemex.ihcmarf.model.DeviceType type) {
        this.activity = activity;
        this.x = x;
        this.y = y;
        iconIds = UiResources.deviceIcons(type);
    }
}
