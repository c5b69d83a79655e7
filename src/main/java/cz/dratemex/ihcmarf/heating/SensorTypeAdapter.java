/*
 * Shows one device's candidate Channel objects as single-line rows in the sensor type dialog, each
 * labeled by UiResources.sensorName for the channel's type. Rows carry no tag, because
 * SensorTypeClickListener finds the chosen channel by position.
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
import cz.dratemex.ihcmarf.model.Channel;

class SensorTypeAdapter extends ArrayAdapter {
	
	private LayoutInflater inflater;
	final SensorPickerFragment owner;
	
	public SensorTypeAdapter(SensorPickerFragment owner, Context context, List devices) {
		super(context, -1, devices);
		this.owner = owner;
        inflater = LayoutInflater.from(context);
        
    }
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	TextView view;
        if (convertView == null) {
        	view = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        } else {
        	view = (TextView)convertView;
        }
        Channel channel = (Channel)getItem(position);
		// The label depends only on the channel type.
		view.setText(UiResources.sensorName(channel.type));
    	return view;
    }

}
