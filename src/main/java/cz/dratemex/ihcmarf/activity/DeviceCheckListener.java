/*
 * Toggles one device row's check mark and keeps the fragment's checkedDevices list in step, adding
 * the device at this child position when checked and removing it when unchecked.
 */
package cz.dratemex.ihcmarf.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckedTextView;

import cz.dratemex.ihcmarf.model.Device;

class DeviceCheckListener implements OnClickListener {
	final RoomExpandableAdapter adapter;
	final CheckedTextView checkBox;
	final int position;

	DeviceCheckListener(RoomExpandableAdapter roomExpandableAdapter, CheckedTextView tv,
			int childPosition) {
		adapter = roomExpandableAdapter;
		checkBox = tv;
		position = childPosition;
	}

	@Override
	public void onClick(View v) {
		// CheckedTextView does not toggle itself on click, so the state is flipped here before it
		// is read.
		checkBox.setChecked(!checkBox.isChecked());
		if (checkBox.isChecked())
			adapter.fragment.checkedDevices.add((Device) adapter.children
					.get(position));
		else
			adapter.fragment.checkedDevices.remove((Device) adapter.children
					.get(position));
	}
}
