package cz.dratemex.ihcmarf.view;

import android.graphics.RectF;

/**
 * Hit band around one border of the selected slot; fromStart is true for the top border.
 */
class SingleTimeScheduleView$Watches extends RectF {
    final SingleTimeScheduleView scheduleView;
    public boolean fromStart;

    public SingleTimeScheduleView$Watches(SingleTimeScheduleView singleTimeScheduleView, float left, float top, float right, float bottom, boolean fromStart)
    {
        super(left, top, right, bottom);
        scheduleView = singleTimeScheduleView;
        this.fromStart = fromStart;
    }
}
