/*
 * Padded touch rectangle of one drag handle, recording its owning view and whether it moves the
 * slot start or end.
 */
package cz.dratemex.ihcmarf.view;

import android.graphics.RectF;

class Watches extends RectF {
    final HeatTimeScheduleView owner;
    public boolean startHandle;

    public Watches(HeatTimeScheduleView owner, float left, float top, float right, float bottom,
                   boolean startHandle) {
        super(left, top, right, bottom);
        this.owner = owner;
        this.startHandle = startHandle;
    }
}
