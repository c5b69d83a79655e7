/*
 * Renders Device objects as single-line rows for SensorPickerFragment, showing the device label
 * with a left icon chosen by its type through UiResources. Each row's tag holds its Device, which
 * the fragment's click handler reads back.
 */
package cz.dratemex.ihcmarf.heating;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import cz.dratemex.ihcmarf.common.UiResources;
import cz.dratemex.ihcmarf.model.Device;

class SensorListAdapter extends ArrayAdapter {
	
	private LayoutInflater inflater;
	final SensorPickerFragment owner;
	
	public SensorListAdapter(SensorPickerFragment owner, Context context, List devices) {
		super(context, -1, devices);
		this.owner = owner;
        inflater = LayoutInflater.from(context);
        
    }
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	TextView view;
        // Inflates only when no recycled view is passed in; the cast relies on simple_list_item_1
        // having a TextView as its root.
        if (convertView == null) {
        	view = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        } else {
        	view = (TextView)convertView;
        }
        
		Device device = (Device) getItem(position);
		
		// Uses index 1 of the type's state image array, so that array needs at least two entries.
		int icon = UiResources.deviceStateImages(device.type)[1];
		
		view.setText(device.label);
		view.setCompoundDrawablesWithIntrinsicBounds(owner.getResources().getDrawable(icon), null, null, null);
		view.setTag(device);
    	return view;
    }

}
