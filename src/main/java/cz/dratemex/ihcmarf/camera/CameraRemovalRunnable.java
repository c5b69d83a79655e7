/*
 * When run, deletes the camera row with the id fixed at construction through CameraTable, using
 * the settings activity's content resolver.
 */
package cz.dratemex.ihcmarf.camera;

import cz.dratemex.ihcmarf.provider.CameraTable;

class CameraRemovalRunnable implements Runnable
{
    final CameraSettingsActivity activity;

    final long cameraId;

    CameraRemovalRunnable(CameraSettingsActivity activity, long cameraId) {
        this.activity = activity;
        this.cameraId = cameraId;
    }

    @Override
    public void run() {
        CameraTable.deleteCamera(cameraId, activity.getContentResolver());
    }
}
