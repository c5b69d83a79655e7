package cz.dratemex.ihcmarf.view;

/**
 * Interface for listening changes in CircularSeekBar.
 * */
public interface OnCircularSeekBarChangeListener {

    /** Notification that the progress level has changed.
     * @param seekArc Seek bar that calls this method.
     * @param progress The current progress level.
     * @param fromUser True if the progress change was initiated by the user.
     * */
    void onProgressChanged(CircularSeekBar seekArc, int progress, boolean fromUser);

    /** Notification that the user has started a touch gesture.*/
    void onStartTrackingTouch(CircularSeekBar seekArc);

    /** Notification that the user has finished a touch gesture.*/
    void onStopTrackingTouch(CircularSeekBar seekArc);
}
