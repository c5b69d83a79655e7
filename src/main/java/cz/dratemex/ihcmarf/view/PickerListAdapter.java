/*
 * Decorates the rows of ItemPickerDialogFragment's list. Each row starts as ArrayAdapter's default
 * TextView. For room, device, camera, contact and findRooms pickers, the row then gets a localized
 * label and a left icon, both chosen by the fragment's pickerType.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.UiResources;
import cz.dratemex.ihcmarf.model.DeviceType;
import cz.dratemex.ihcmarf.model.Room;
import cz.dratemex.ihcmarf.model.RoomType;

/**
 * Adapter for the list picker to automatically create listview out of room or device types. Can use icons and
 * correct localized names
 */
class PickerListAdapter extends ArrayAdapter {

		final ItemPickerDialogFragment owner;

		public PickerListAdapter(ItemPickerDialogFragment owner, Context getActivity, int simpleListItem1, String[] items) {

		super(getActivity, simpleListItem1, items);
		this.owner=owner;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text =  (TextView)super.getView(position, convertView, parent);
		int icon = -1;
		String label = "";

		// Any other picker type returns the plain row showing the original string, so icon is
		// never left at -1 when it is used.
		switch (owner.pickerType) {
		case roomType:
			// Row strings are parsed back into room or device types to find the icon and name;
			// rooms use the second entry of roomIcons, and devices use the first state image.
			icon = UiResources.roomIcons( RoomType.fromLabel( ((String) getItem(position)) ))[1];
			label = UiResources.roomName(RoomType.fromLabel((String) getItem(position)));
			break;

		case deviceType:
			icon = UiResources.deviceStateImages(DeviceType
					.fromLabel(((String) getItem(position))))[0];
			label = UiResources.deviceTypeName(DeviceType
					.fromLabel((String) getItem(position)));
			break;
		case cameraType:
			icon =   R.drawable.kamera_venkovni_on;
			label = UiResources.deviceTypeName(DeviceType
					.fromLabel(((String) getItem(position))));
			break;
		case contactType:
			icon =   R.drawable.telefon_mala_ikona;
			label = UiResources.deviceTypeName(DeviceType
					.fromLabel((String) getItem(position)));
			break;
		case findRooms:
			// findRooms ignores the row string and reads owner.rooms at the same position, so that
			// list needs at least as many rooms as there are items.
			icon = UiResources.roomIcons(((Room) owner.rooms.get(position)).roomType)[1];
			label = ((Room) owner.rooms.get(position)).label; // roomName

			break;
		default:
			return text;
		}
		text.setText(label);
		text.setCompoundDrawablesWithIntrinsicBounds(owner.getResources().getDrawable(icon), null, null, null);
		return text;
	}
}
