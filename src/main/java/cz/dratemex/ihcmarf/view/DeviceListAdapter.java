/*
 * Backs the device picker list, drawing each device as a row whose checkbox mirrors the picker's
 * shared devices list. The constructor first appends any already-selected devices missing from the
 * given list, so each selected device gets a row. getView then decides per row whether it can be
 * toggled: locked devices, and devices whose output type differs from elanType while something is
 * selected, get a hidden checkbox and a disabled row, while the rest get a DeviceClickListener.
 * getItem and getItemId return null and 0, so rows are addressed only by position.
 */
package cz.dratemex.ihcmarf.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.UiResources;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceType;
import cz.dratemex.ihcmarf.model.OutputType;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

	private Context context;
	private List devices;
	private LayoutInflater inflater;
	final DevicePickerDialogFragment picker;
	@SuppressWarnings("unchecked")
	public DeviceListAdapter(DevicePickerDialogFragment picker, Context context, List list) {
		this.picker = picker;
        inflater = LayoutInflater.from(context);
        this.devices = list;
        this.context = context;
        // The passed list itself is modified here, and contains() relies on Device equality to
        // skip devices already listed.
        if(picker.devices.size()>0){
		for (Device boolDevice : (List<Device>) picker.devices) {
			if(!devices.contains(boolDevice)){
				devices.add(boolDevice);
			}
		}
        }
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@TargetApi(11)
    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        // Rows may be recycled, so every branch below sets checkbox state, visibility and enabled
        // flag again rather than relying on the inflated defaults.
        if (view == null)
            view = inflater.inflate(R.layout.item_picker_select, null, false);
        Device device = (Device) devices.get(i);
        if (!device.isLocked()) {
        	RelativeLayout rLayout = (RelativeLayout) view.findViewById(R.id.rLayout);
        	ImageView boolImage  =(ImageView) view.findViewById(R.id.device_image);
            TextView boolText = (TextView) view.findViewById(R.id.device_text);
            CheckBox boolCBX = (CheckBox) view.findViewById(R.id.device_cbx);
            if(picker.devices.contains(device)){
            	boolCBX.setChecked(true);
            }else{
            	boolCBX.setChecked(false);
            }
            // only devices of the already selected output type can be picked
            if(picker.devices.size() == 0 || OutputType.fromProductCode(device.productType)==picker.elanType){
            	boolCBX.setVisibility(View.VISIBLE);
            	rLayout.setEnabled(true);
            	// A new listener per bind ties the click to this row's current device and
            	// checkbox.
            	rLayout.setOnClickListener(new DeviceClickListener(this, boolCBX, device));
            }else{
            	boolCBX.setVisibility(View.GONE);
            	rLayout.setEnabled(false);
            }
            boolText.setText(device.label);
            // Index 0 of the device's state images is used as the row icon.
            boolImage.setImageResource(
            		UiResources.deviceStateImages(device.type)[0]);
            if(device.type == DeviceType.blinds){
            	boolImage.setImageResource(
                		UiResources.deviceStateImages(device.type)[0]);
            }
        } else {
        	// Locked devices still show whether they are selected, but cannot be toggled.
        	CheckBox boolCBX = (CheckBox) view.findViewById(R.id.device_cbx);
        	boolCBX.setChecked(picker.devices.contains(device));
        	boolCBX.setVisibility(View.GONE);
        	view.findViewById(R.id.rLayout).setEnabled(false);
        	((TextView) view.findViewById(R.id.device_text)).setText(device.label);
        	((ImageView) view.findViewById(R.id.device_image)).setImageResource(
        			UiResources.deviceStateImages(device.type)[0]);
        }
        return view;
    }

	
}
