/*
 * Runs after the delete dialog is confirmed and sends a DELETE request for the long-pressed
 * schedule. On success, DeleteResponseListener removes the local row and navigates back.
 */
package cz.dratemex.ihcmarf.heating;

import cz.dratemex.ihcmarf.model.WeeklySchedule;
import cz.dratemex.ihcmarf.network.RequestSender;

class ScheduleDeleteRunnable implements Runnable {
	ChildLongClickListener parent;

	ScheduleDeleteRunnable(ChildLongClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		final String scheduleId = ((WeeklySchedule) parent.adapter.schedules
				.get(parent.childPosition)).label;
		String requestUrl = String.format("http://%s/api/temperature/schedules/%s",
				((WeeklySchedule) parent.adapter.schedules.get(parent.childPosition)).description,
				scheduleId);

		// 3 is the HTTP DELETE request method
		RequestSender.INSTANCE.sendJson(3, null, 
				requestUrl,
				new DeleteResponseListener(this, scheduleId),
				new DeleteErrorListener(this));
	}
}
