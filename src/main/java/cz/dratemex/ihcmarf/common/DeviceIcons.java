/*
 * Resolves the label to a DeviceType and returns the UiResources state image array for it, without
 * caching.
 */
package cz.dratemex.ihcmarf.common;

import cz.dratemex.ihcmarf.model.DeviceType;

/**
 * State images of a device tile by device type label: [0] off, [1] on, [2] grey, and for blinds
 * and shutters [3] the rolled-up image.
 */
public class DeviceIcons {

    public static int[] get(String icon) {
        return UiResources.deviceStateImages(DeviceType.fromLabel(icon));
    }
}
