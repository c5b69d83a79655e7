/*
 * Binds each row of the rooms cursor to an item_menu row that shows the room label, and stores the
 * parsed Room as the row view's tag so the click handlers in RoomEditFragment can read it back.
 */
package cz.dratemex.ihcmarf.guide;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.Room;
import cz.dratemex.ihcmarf.provider.RoomTable;

class RoomListAdapter extends CursorAdapter {
	private LayoutInflater inflater;
	final RoomEditFragment fragment;
	
	public RoomListAdapter( RoomEditFragment fragment, Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
        this.fragment = fragment;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// bindView runs again whenever a recycled row is reused, so the tag is always replaced
		// with the Room at the current cursor position.
		Room room = RoomTable.fromCursor(cursor);		
		((TextView)view.findViewById(R.id.itemText)).setText(room.label);		
		view.setTag(room);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.item_menu, parent, false);
	}

}
