/*
 * Toggles the check state of one area row when it is tapped. It flips the area's Boolean in the
 * activity's areaChecked map (a missing entry becomes true, so false becomes true and true becomes
 * false) and then redraws the area list.
 */
package cz.dratemex.ihcmarf.heating;

import android.view.View;

import cz.dratemex.ihcmarf.model.Device;

/**
 * Created once per bind by AreaListAdapter.getChildView, so position is the row's index in
 * adapter.areas at bind time.
 */
class AreaCheckClickListener implements View.OnClickListener {
	final AreaListAdapter adapter;
	final int position;

	AreaCheckClickListener(AreaListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		Device area = adapter.areas.get(position);
		if (adapter.owner.areaChecked.containsKey(area.serverId)) {
			adapter.owner.areaChecked.put(area.serverId, !(Boolean) adapter.owner.areaChecked.get(area.serverId));
		} else {
			adapter.owner.areaChecked.put(area.serverId, true);
		}


		// Redraws the list so that getChildView reads the new value back into the CheckedTextView.
		adapter.owner.adapter.notifyDataSetChanged();
	}
}
