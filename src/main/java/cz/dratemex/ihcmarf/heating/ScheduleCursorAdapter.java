/*
 * Binds rows of the temp schedule table to single-line list items for SchedulePickerFragment. Each
 * row is turned into a WeeklySchedule by TempScheduleTable.fromCursor. The schedule's name becomes
 * the row text, and the WeeklySchedule itself is kept as the view's tag for the click handler.
 */
package cz.dratemex.ihcmarf.heating;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.dratemex.ihcmarf.model.WeeklySchedule;
import cz.dratemex.ihcmarf.provider.TempScheduleTable;

class ScheduleCursorAdapter extends android.support.v4.widget.CursorAdapter {
	
	private LayoutInflater inflater;
	final SchedulePickerFragment owner;
	
	public ScheduleCursorAdapter(SchedulePickerFragment owner, Context context) {
		// Built with a null cursor; the fragment later passes its cursor to swapCursor.
		super(context, null, false);
		this.owner = owner;
        inflater = LayoutInflater.from(context);
        
    }

	@Override
	public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
		// newView only inflates; all content is set in bindView, which also runs for recycled
		// views.
		View view = inflater.inflate(android.R.layout.simple_list_item_1, arg2, false);
    	return view;
	}

	@Override
	public void bindView(View arg0, Context arg1, Cursor arg2) {
		TextView view = (TextView) arg0;			
		WeeklySchedule schedule = TempScheduleTable.fromCursor(arg2);
		view.setText(schedule.name);
		view.setTag(schedule);
	}
}
