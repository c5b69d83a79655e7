/*
 * Sends the HTTP DELETE for the schedule chosen by a long press, once the user confirms.
 */
package cz.dratemex.ihcmarf.device_schedule;

import com.android.volley.Request;

import cz.dratemex.ihcmarf.model.OutputProfile;
import cz.dratemex.ihcmarf.network.RequestSender;

class DeleteScheduleRunnable implements Runnable {
    final ChildLongClickListener parent;

    DeleteScheduleRunnable(final ChildLongClickListener longClickListener) {
        parent = longClickListener;
    }

    @Override
    public void run() {
        String itemId = ((OutputProfile) parent.adapter.schedules.get(parent.childIndex)).alias;
        String scheduleDeleteUrl = "http://" + ((OutputProfile) parent.adapter.schedules.get(parent.childIndex)).comment + "/api/automat/schedules/" + itemId;
        RequestSender.INSTANCE.sendJson(Request.Method.DELETE, null,
                scheduleDeleteUrl, new DeleteScheduleResponse(this, itemId), new DeleteScheduleError(this));
    }
}
