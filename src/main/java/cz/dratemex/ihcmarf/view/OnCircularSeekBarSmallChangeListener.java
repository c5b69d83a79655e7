package cz.dratemex.ihcmarf.view;

/**
 * Interface for listening changes in CircularSeekBarSmall.
 * */
public interface OnCircularSeekBarSmallChangeListener {

    /** Notification that the progress level has changed.
     * @param seekArcSmall Seek bar that calls this method.
     * @param progress The current progress level.
     * @param fromUser True if the progress change was initiated by the user.
     * */
    void onProgressChanged(CircularSeekBarSmall seekArcSmall, int progress, boolean fromUser);

    /** Notification that the user has started a touch gesture.*/
    void onStartTrackingTouch(CircularSeekBarSmall seekArcSmall);

    /** Notification that the user has finished a touch gesture.*/
    void onStopTrackingTouch(CircularSeekBarSmall seekArcSmall);
}
