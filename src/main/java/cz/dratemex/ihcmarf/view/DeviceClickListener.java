/*
 * Toggles a device's selection in the picker when its row is clicked, keeping every selected
 * device to a single output type. The first device picked sets the picker's elanType, later picks
 * must match it or a toast is shown instead, and clicking a checked row unchecks and removes it.
 * Each accepted change calls the picker's adapter notifyDataSetChanged so the rows are redrawn
 * with updated selectability.
 */
package cz.dratemex.ihcmarf.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.OutputType;

class DeviceClickListener implements View.OnClickListener {

	final DeviceListAdapter adapter;
	final CheckBox checkBox;
	final Device device;
	DeviceClickListener(DeviceListAdapter adapter, CheckBox checkBox,
			Device device) {
		this.adapter = adapter;
		this.checkBox = checkBox;
		this.device = device;
	}

	@Override
	public void onClick(View v) {
		if(!checkBox.isChecked()){
			// With nothing selected any type is accepted, and that device's type becomes the rule
			// for the following picks.
			if(adapter.picker.devices.size() == 0){
				adapter.picker.elanType = OutputType.fromProductCode(device.productType);
				checkBox.setChecked(true);
				adapter.picker.devices.add(device);
				adapter.picker.adapter.notifyDataSetChanged();
			}else if(OutputType.fromProductCode(device.productType)
					==adapter.picker.elanType){	
				checkBox.setChecked(true);
				adapter.picker.devices.add(device);
				adapter.picker.adapter.notifyDataSetChanged();
			}else{	
				// A mismatched type leaves both the checkbox and the selection list unchanged.
				Toast.makeText(adapter.picker.getActivity(), "Musite vybrat stejny typ prvku", 
						Toast.LENGTH_SHORT).show();
				}
			
		}else{
			// Removing the last device leaves elanType set, but an empty list lets every type
			// through again.
			checkBox.setChecked(false);
			adapter.picker.devices.remove(device);
			adapter.picker.adapter.notifyDataSetChanged();
			}
	}

	
}
