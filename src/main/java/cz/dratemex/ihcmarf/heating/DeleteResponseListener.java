/*
 * Handles a successful schedule delete: it removes the local row by the schedule's server id, then
 * returns to HeatSettingActivity.
 */
package cz.dratemex.ihcmarf.heating;

import android.content.Intent;

import org.json.JSONObject;

import cz.dratemex.ihcmarf.provider.TempScheduleTable;

class DeleteResponseListener implements com.android.volley.Response.Listener<org.json.JSONObject> {
	final ScheduleDeleteRunnable parent;
	final String scheduleId;

	DeleteResponseListener(ScheduleDeleteRunnable parent, String scheduleId) {
		this.parent = parent;
		this.scheduleId = scheduleId;
	}

	@Override
	public void onResponse(JSONObject response) {
		// The local table is updated before navigating, so the settings screen reads the list
		// without the deleted schedule.
		TempScheduleTable.deleteByServerId(scheduleId);
		// FLAG_ACTIVITY_CLEAR_TOP closes any activities stacked above an existing
		// HeatSettingActivity instead of piling another copy on top.
		parent.parent.adapter.activity.startActivity(
				new Intent(parent.parent.adapter.activity, HeatSettingActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
}
