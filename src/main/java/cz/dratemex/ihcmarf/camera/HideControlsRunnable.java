/*
 * Calls the owner's hideControls; BaseCameraFragment posts it 3000 ms after clicks and taps.
 */
package cz.dratemex.ihcmarf.camera;

class HideControlsRunnable implements Runnable
{
    final BaseCameraFragment owner;

    HideControlsRunnable(BaseCameraFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.hideControls();
    }
}
