/*
 * Opens the detail screen for a tapped child row of the heating settings list, and the row's group
 * index picks which activity to start. Group 0 passes the schedule's label as "scheduleId", group
 * 1 passes the area device's serverId as "areaId", and group 2 passes the source's unit as
 * "sourceId". Any other group does nothing.
 */
package cz.dratemex.ihcmarf.heating;

import android.content.Intent;
import android.view.View;

import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceInfo;
import cz.dratemex.ihcmarf.model.WeeklySchedule;

class ChildClickListener implements View.OnClickListener {
	/**
	 * The positions are captured when getChildView binds the row, so they index the adapter's
	 * lists in the order they had at that moment.
	 */
	RoomExpandableAdapter adapter;
	int groupPosition;
	int childPosition;

	ChildClickListener(RoomExpandableAdapter adapter, int groupPosition,
			int childPosition) {
		this.adapter = adapter;
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
	}

	@Override
	public void onClick(View v) {
		switch (groupPosition) {
		case 0:
			adapter.activity.startActivity(new Intent(adapter.activity, TempScheduleActivity.class)
			.putExtra("scheduleId", ((WeeklySchedule) adapter.schedules.get(childPosition)).label));
			break;
		case 1:
			adapter.activity.startActivity(new Intent(adapter.activity, HeatCoolAreaActivity.class)
			.putExtra("areaId", ((Device) adapter.areas.get(childPosition)).serverId));
			break;
		case 2:
			adapter.activity.startActivity(new Intent(adapter.activity, HeatSourceActivity.class)
			.putExtra("sourceId", ((DeviceInfo) adapter.sources.get(childPosition)).unit));
			break;
		default:
			break;
		}
	}
}
