/*
 * Sorts files by comparing their names as version strings with VersionComparator.
 * findLocalFirmware sorts a component's version directories with it and returns the first name,
 * which isUpToDate then compares with the server's version.
 */
package cz.dratemex.ihcmarf.network;

import cz.dratemex.ihcmarf.common.VersionComparator;

import java.io.File;
import java.util.Comparator;

class FirmwareFileNameComparator implements Comparator<File> {
    final FirmwareUpdate update;

    FirmwareFileNameComparator(FirmwareUpdate firmwareUpdate) {
        update = firmwareUpdate;
    }

    @Override
    public int compare(File lhs, File rhs) {
        return compareFileNames(lhs, rhs);
    }

    public int compareFileNames(File lhs, File rhs) {
        return VersionComparator.compareVersions(lhs.getName(), rhs.getName());
    }
}
