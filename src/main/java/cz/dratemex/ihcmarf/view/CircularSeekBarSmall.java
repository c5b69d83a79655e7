/*
 * Wraps the CircularSeekBar drawing for a smaller tile. The three notify hooks are overridden
 * without calling the inherited versions. Each one forwards to a single
 * OnCircularSeekBarSmallChangeListener and passes this view as the source. When no listener is
 * set, the hooks do nothing.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The seek arc of the device tiles (DeviceCursorAdapter). It draws like CircularSeekBar, reports
 * to an OnCircularSeekBarSmallChangeListener and can be made display-only with setTouchEnable.
 */
public class CircularSeekBarSmall extends CircularSeekBar {

    /**
     * Only one listener is held, so setting a new one replaces the old one. It stays null until
     * setOnSeekArcChangeListener is called.
     */
    private OnCircularSeekBarSmallChangeListener smallListener;

    public CircularSeekBarSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekArcChangeListener(OnCircularSeekBarSmallChangeListener listener) {
        smallListener = listener;
    }

    /**
     * Only writes the inherited touchEnabled flag; how touches use it is decided by
     * CircularSeekBar.
     */
    public void setTouchEnable(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    void notifyProgress(int progress, boolean fromUser) {
        if (smallListener != null) {
            smallListener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    void notifyStart() {
        if (smallListener != null) {
            smallListener.onStartTrackingTouch(this);
        }
    }

    @Override
    void notifyStop() {
        if (smallListener != null) {
            smallListener.onStopTrackingTouch(this);
        }
    }
}
