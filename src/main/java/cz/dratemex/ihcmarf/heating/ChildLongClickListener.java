/*
 * Asks for confirmation before deleting a long-pressed child row. The group index picks the prompt
 * string and the Runnable that DialogHelper runs on confirmation: a schedule for group 0, a
 * heating area for group 1, a central source for group 2. The row's current label text is inserted
 * into the prompt.
 */
package cz.dratemex.ihcmarf.heating;

import android.view.View;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.view.DialogHelper;

class ChildLongClickListener implements View.OnLongClickListener {
	RoomExpandableAdapter adapter;
	int groupPosition;
	/**
	 * The label view is held so the prompt shows the text the row displays now, not a value read
	 * back from the lists.
	 */
	TextView label;
	int childPosition;

	ChildLongClickListener(RoomExpandableAdapter adapter, int groupPosition,
			TextView label, int childPosition) {
		this.adapter = adapter;
		this.groupPosition = groupPosition;
		this.label = label;
		this.childPosition = childPosition;
	}

	@Override
	public boolean onLongClick(View v)
	{
		switch (groupPosition) {
		case 0:
			DialogHelper.showConfirmDialog(adapter.activity, adapter.activity.getString(R.string.confirm_delete_timeSchedule, label.getText()), null,
					new ScheduleDeleteRunnable(this));
			break;
		case 1:
			DialogHelper.showConfirmDialog(adapter.activity, adapter.activity.getString(R.string.confirm_delete_heatingArea, label.getText()), null,
					new DeviceDeleteRunnable(this));
			break;
		case 2:
			DialogHelper.showConfirmDialog(adapter.activity, adapter.activity.getString(R.string.confirm_delete_centralSource, label.getText()), null,
					new SourceDeleteRunnable(this));
			break;
		default:
			break;
		}
		// The list refresh runs as soon as the dialog is shown, before the user has answered it.
		adapter.activity.adapter.notifyDataSetChanged();
		// Returning true consumes the long press, so Android does not also deliver a plain click
		// to ChildClickListener on the same view.
		return true;
	}
}
