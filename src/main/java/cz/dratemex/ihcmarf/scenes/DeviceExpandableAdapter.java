/*
 * Backs the device-selection list in SceneSettingsFragment. It has one fixed "select devices"
 * group whose children are the fragment's deviceItems. A row's checked state comes from the
 * fragment's selectedDevices map, keyed by serverId. Only checked rows show a settings button, and
 * that button opens the scene dialog through SceneSettingsClickListener. The adapter holds no data
 * of its own; it reads the fragment's collections on every call.
 */
package cz.dratemex.ihcmarf.scenes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.UiResources;
import cz.dratemex.ihcmarf.model.Device;

class DeviceExpandableAdapter extends BaseExpandableListAdapter  {

    /**
     * The owning fragment. Its deviceItems list and selectedDevices map are read on every bind, so
     * changes to them appear after the list is refreshed.
     */
    final SceneSettingsFragment fragment;

	private LayoutInflater inflater;

	public DeviceExpandableAdapter(SceneSettingsFragment fragment, Context context) {
        this.fragment = fragment;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		// There is always exactly one group, so every child position indexes directly into
		// deviceItems.
		return 1;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		return fragment.deviceItems.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// The group has no backing object; its view is built entirely from resources in
		// getGroupView.
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return fragment.deviceItems.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group and child ID is 0, which is consistent only because hasStableIds reports
		// false.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
			ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			LayoutInflater infalInflater = (LayoutInflater) inflater;
			view = infalInflater.inflate(R.layout.item_scene_settings_group_item,
					parent, false);
		}

		((TextView) view.findViewById(R.id.title)).setText(R.string.select_devices);

		// An expanded header uses the open arrow and background and shows the side border views. A
		// collapsed header hides all borders.
		if (isExpanded) {

			((ImageView) view.findViewById(R.id.modeArrow))
					.setImageResource(R.drawable.sipka_rozbalena);
			((RelativeLayout) view.findViewById(R.id.rLayout))
					.setBackgroundResource(R.drawable.pozadi);
			view.findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);
			view.findViewById(R.id.viewRight).setVisibility(View.VISIBLE);
			// With a single group, groupPosition is always 0 here, so the upper border shows
			// whenever the group is expanded.
			if (groupPosition == 0) {
				view.findViewById(R.id.viewUpper).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.viewUpper).setVisibility(View.GONE);
			}

		} else {
			
			((ImageView) view.findViewById(R.id.modeArrow))
					.setImageResource(R.drawable.sipka_zabalena);
			((RelativeLayout) view.findViewById(R.id.rLayout))
					.setBackgroundResource(R.drawable.pruh_modry_on);
			view.findViewById(R.id.viewLeft).setVisibility(View.GONE);
			view.findViewById(R.id.viewRight).setVisibility(View.GONE);
			view.findViewById(R.id.viewUpper).setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			// Recycled row views are reused as they are; every field below is reset on each bind
			// so no state carries over from another device.
			view = inflater.inflate(R.layout.item_scene_settings, parent, false);
		}
		
		final Device deviceItem = fragment.deviceItems.get(childPosition);
	
		CheckedTextView item = (CheckedTextView) view.findViewById(R.id.sceneItemText);
		item.setText(deviceItem.label);
		// A device missing from selectedDevices shows as unchecked. The containsKey check means
		// only stored values are read.
		item.setChecked(fragment.selectedDevices.containsKey(deviceItem.serverId) ? fragment.selectedDevices.get(deviceItem.serverId) : false);
		// settings button is shown only for checked devices
		if (item.isChecked()) {
			view.findViewById(R.id.sceneSettings).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.sceneSettings).setVisibility(View.GONE);
		}

		// A new listener is attached on each bind because a recycled view may have belonged to a
		// different device.
		view.findViewById(R.id.sceneSettings).setOnClickListener(new SceneSettingsClickListener(this, deviceItem));
		
		// for setting icon image
		ImageView settingsImage = (ImageView) view
				.findViewById(R.id.sceneItemImage);

		// Index 0 of the device type's state images is always used here, whatever the checked
		// state.
		settingsImage.setImageResource(UiResources.deviceStateImages(deviceItem.type)[0]);
		
		// Only the last child shows the bottom border, which closes the group's frame.
		if (childPosition == getChildrenCount(groupPosition) - 1) {
			view.findViewById(R.id.viewBottom).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.viewBottom).setVisibility(View.GONE);
		}

		// The tag lets code that receives the row view find its Device without looking up the
		// position again.
		view.setTag(deviceItem);
		
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
