/*
 * Binds device rows from a cursor into simple text items. Each row view carries its Device as a
 * tag, and IrControllerSettingsActivity reads that tag on click and long press.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.provider.DeviceProvider;

class IrDeviceAdapter extends android.support.v4.widget.CursorAdapter {

	final IrControllerSettingsActivity activity;
	private LayoutInflater inflater;
	
	public IrDeviceAdapter(IrControllerSettingsActivity activity, Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		this.activity = activity;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Each row is converted to a full Device so the activity can edit or delete it from the
		// view tag alone.
		Device device = DeviceProvider.fromCursor(cursor);
		((TextView)view.findViewById(R.id.itemText)).setText(device.label);
		view.setTag(device);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false because the ListView attaches the row itself.
		return inflater.inflate(R.layout.item_menu, parent, false);
	}
		

}
