/*
 * Lets the user list, create, edit and delete IR devices. While the activity is resumed, a
 * CursorLoader feeds IR rows into IrDeviceAdapter. Tapping a row or "add" clears the form, shows
 * the form pane and loads a Device into the shared `device` field. The ELAN, type and LED picker
 * dialogs all report back through executeWithValue, which writes into `device` and `irLed`. A long
 * press hands a DeviceDeleter to a confirm dialog.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.UiResources;
import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceType;
import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.provider.DeviceTypeTable;
import cz.dratemex.ihcmarf.provider.ElanTable;
import cz.dratemex.ihcmarf.view.DialogHelper;
import cz.dratemex.ihcmarf.view.ItemPickerDialogFragment;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two-pane screen in a ViewSwitcher. Child 0 lists IR devices and child 1 is the form for the
 * device in `device`. "next" hands that device and `irLed` on to IrControllerActivity.
 */
public class IrControllerSettingsActivity extends BaseConnectedActivity implements
		android.support.v4.app.LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DataRequester{

    private ListView listView;
	private IrDeviceAdapter adapter;
	private ViewSwitcher viewSwitcher;

	
	/*
	 * Device vars
	 */
	Device device;
	private EditText deviceNameEdit;
	private TextView selectElanText;
	private TextView deviceTypeText;
	private ImageView deviceTypeImg;
	private TextView irLedText;
	/**
	 * Filled once in onCreate and offered as the device-type picker choices; the chosen entry
	 * comes back as a label for DeviceType.fromLabel.
	 */
	private String[] deviceTypeNames;
	/**
	 * LED number 1 to 3 passed as the "led" extra. clearForm and showDevice reset it to 1 whenever
	 * no valid 2 or 3 is found.
	 */
	private int irLed;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ir_controller_settings);
		
		deviceTypeNames = DeviceTypeTable.getTypes();

		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
		
		listView = (ListView) findViewById(R.id.irList);
		listView.setEmptyView(findViewById(R.id.irEmptyView));
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// Built with a null cursor, so the count is 0 here and the empty view stays visible until
		// the loader delivers rows.
		adapter = new IrDeviceAdapter(this, this, null, false);
		listView.setAdapter(adapter);
		
		if(adapter.getCount() <=0) findViewById(R.id.irEmptyView).setVisibility(View.VISIBLE);
		
		// On a fresh instance the field is still null, so the form starts from an empty Device.
		if(device == null) device = new Device();
		
		deviceNameEdit = (EditText) findViewById(R.id.deviceName);
		deviceNameEdit.setText(device.label);
		deviceNameEdit.addTextChangedListener(new NameTextWatcher(this));
		
		selectElanText = (TextView) findViewById(R.id.selectElan);
		selectElanText.setOnClickListener(this);
		deviceTypeText = (TextView) findViewById(R.id.deviceType);
		deviceTypeImg = (ImageView) findViewById(R.id.deviceTypeImg);
		
		findViewById(R.id.deviceIcon).setOnClickListener(this);
		irLedText = (TextView) findViewById(R.id.selectIrLed);
		irLedText.setOnClickListener(this);

		
		// Null key or type leaves the placeholder text and the hidden icon as laid out.
		if(device.key != null) selectElanText.setText(device.key);
		if (device.type != null) {
			deviceTypeText.setText(UiResources.deviceTypeName(device.type));
			deviceTypeImg.setImageResource(UiResources.deviceStateImages(device.type)[0]);
			deviceTypeImg.setVisibility(View.VISIBLE);
		}
		
		findViewById(R.id.add).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
                setLeftBackButton(R.string.back);
	}
	
	
	
	@Override
	public void onResume(){
		super.onResume(); 
		listView.clearChoices();
		listView.requestLayout();
	
		// Loader id 0 must match destroyLoader in onPause, so a new query runs on every resume and
		// the list picks up changes made in IrControllerActivity.
		getSupportLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		getSupportLoaderManager().destroyLoader(0);
	}
	

	@Override
	public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
		
		String[] projection = { 
                                                        "name"
                                                        ,"type"
                                                        ,"server_id"
                                                        ,"elan_ip"
                                                        ,"product_type"
                                                        ,"address"
                                                        ,"state"
                                                        ,"actions"
                                                        ,"actionsInfo"
                                                        ,"_id"
                                                        ,"oldState"
                                                    };
	      // Only IR rows are listed. validateForm sets productType to "IR" on new devices so that
	      // they match this filter.
	      String selection = "product_type='IR'";
	      String orderBy = "name ASC";
	      return new android.support.v4.content.CursorLoader(this,
	                          DeviceProvider.DEVICES_URI,
	                          projection,
	                          selection,
	                          null,
	                          orderBy);
	}

	/**
	 * Called from onLoadFinished to hand the new cursor to the adapter.
	 */
	public void a(android.support.v4.content.Loader loader, Cursor cursor) {
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader loader) {
		adapter.swapCursor(null);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
		// Clearing first matters because showDevice only overwrites ELAN and type fields that are
		// non-null, so values from the previously shown device would otherwise remain.
		clearForm();
		// The adapter stores a Device in each row view's tag in bindView.
		device = (Device) v.getTag();
		viewSwitcher.setDisplayedChild(1);
		showDevice(device);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.add:
			clearForm();
			viewSwitcher.setDisplayedChild(1);
			showDevice(new Device());
			break;
		case R.id.selectElan:
			// Only ELANs of type "ir" are offered.
			List<Elan> elans = ElanTable.getSelectedByType("ir");
			String[] elanArray = new String[elans.size()];
			// Each entry reads "<ip>:<port>". The chosen string is stored unchanged as device.key
			// in executeWithValue.
			for(int i=0; i< elans.size(); i++) elanArray[i] = String.valueOf(elans.get(i).ip+":"+elans.get(i).port);
			ItemPickerDialogFragment picker = ItemPickerDialogFragment.newInstance(elanArray,DataType.elanList);
			// All three pickers share the tag "picker"; their results are told apart by the
			// DataType passed to newInstance.
			picker.setSelectionListener((DataRequester)this);
			picker.show(getSupportFragmentManager(), "picker");
			break;
		case R.id.deviceIcon:
	           picker = ItemPickerDialogFragment.newInstance(deviceTypeNames,DataType.deviceType);
                   picker.setSelectionListener((DataRequester)this);
                   picker.show(getSupportFragmentManager(), "picker");
			break;
		case R.id.selectIrLed:
            picker = ItemPickerDialogFragment.newInstance(new String[]{"LED 1","LED 2","LED 3"},DataType.led);
            picker.setSelectionListener((DataRequester)this);
            picker.show(getSupportFragmentManager(), "picker");
			break;
        case R.id.next:
        	// Does nothing unless the form is valid; the failing field is reported by a toast
        	// inside validateForm.
        	if(validateForm()) startActivity(new Intent(this, IrControllerActivity.class)
        											.putExtra("device", device)
        											.putExtra("config", true)
        											.putExtra("led", irLed));
			break;
        // Same rule as onBackPressed: from the form pane go back to the list, from the list close
        // the activity.
        case R.id.controlBoxLeft:
            if(viewSwitcher.getDisplayedChild() > 0) viewSwitcher.showPrevious();
            else finish();
            break;
		default:
			break;

		}
	}
	
	@Override
	public void onBackPressed(){
		if(viewSwitcher.getDisplayedChild() > 0) viewSwitcher.showPrevious();
		else finish();
	}
	
	
	private void showDevice(Device device) {
		this.device = device;
		
		// The LED is read from the first actionsInfo entry that has an "ir LED" key. Example:
		// {"on":{"ir LED":2}} sets irLed to 2.
		if(this.device.actionsInfo != null && this.device.actionsInfo.length() > 0) {
			try {
					JSONObject actionsInfo = new JSONObject(this.device.actionsInfo);
					Iterator<String> iterator = actionsInfo.keys();
					String status;
					while (iterator.hasNext()) {
						status = iterator.next();
						if(actionsInfo.getJSONObject(status).has("ir LED")){
							this.irLed = actionsInfo.getJSONObject(status).getInt("ir LED");
							break;
						}
					}
				} catch (JSONException e) {
						e.printStackTrace();
				}
		}
		
		deviceNameEdit.setText(this.device.label);
			if(this.device.key != null) selectElanText.setText(this.device.key);
			if (this.device.type != null) {
				deviceTypeText.setText(UiResources.deviceTypeName(this.device.type));
				deviceTypeImg.setImageResource(UiResources.deviceStateImages(this.device.type)[0]);
				deviceTypeImg.setVisibility(View.VISIBLE);
			}
			// Any value other than 2 or 3 (for example 0 or 5) is forced to 1 so the stored number
			// always matches a picker entry.
			switch (this.irLed) {
			case 2:
				irLedText.setText("LED 2");
				break;
			case 3:
				irLedText.setText("LED 3");
				break;
			default:
				this.irLed = 1;
				irLedText.setText("LED 1");
				break;
			}
		
	}

	/**
	 * Resets only the widgets and irLed; `device` itself is replaced by the caller.
	 */
	private void clearForm() {
		deviceNameEdit.setText(null);
		selectElanText.setText(null);
		deviceTypeText.setText(null);
		deviceTypeImg.setVisibility(View.GONE);
		irLed = 1;
		irLedText.setText("LED 1");
	}

	private boolean validateForm() {
		// Checks run in order name, ELAN, type, and only the first failure is shown. Success also
		// sets a missing productType to "IR" before returning true.
		if (TextUtils.isEmpty(device.label)) {
			Toast.makeText(this, R.string.deviceErrorName, Toast.LENGTH_SHORT).show();
		}else if(device.key == null) {
                        Toast.makeText(this, R.string.pleaseSelectElan, Toast.LENGTH_SHORT).show();
                }else if (device.type == null) {
                        Toast.makeText(this, R.string.device_error_no_device_type, Toast.LENGTH_SHORT).show();
                } else {
			if (device.productType == null) device.productType = "IR";
			return true;
		}
		return false;
	}



	@Override
	public void executeWithValues(DataType dataType, Object... object) {

	}

	@Override
	public void executeWithValue(DataType dataType, Object object) {
		switch (dataType) {
		case deviceType:
			// deviceStateImages(...)[0] is used as the type icon, here and in onCreate and
			// showDevice.
			device.type = DeviceType.fromLabel((String) object);
			deviceTypeText.setText(UiResources.deviceTypeName(device.type));
			deviceTypeImg.setImageResource(UiResources.deviceStateImages(device.type)[0]);
			deviceTypeImg.setVisibility(View.VISIBLE);
			break;
		case elanList:
			// Stored unchanged; DeviceDeleter later builds its URL from this "<ip>:<port>" string.
			device.key = (String) object;
			selectElanText.setText((String) object);
			break;
		case led:
				// A null result is ignored. An unrecognised string leaves irLed unchanged but is
				// still shown as text.
				String value = (String) object;
				if (value != null) {
					switch (value) {
					case "LED 1":
						irLed = 1;
						break;
					case "LED 2":
						irLed = 2;
						break;
					case "LED 3":
						irLed = 3;
						break;
					}
					irLedText.setText((String) object);
				}
			break;

		default:
			break;
		}
	}



	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View v, int arg2,
			long arg3) {
		// This local shadows the field, so deletion targets the pressed row rather than the device
		// shown in the form.
		Device device = (Device) v.getTag();
		DialogHelper.showConfirmDialog(this, getString(R.string.confirm_delete_device, device.label), null, new DeviceDeleter(this, device));
		// Returning true consumes the long press so onItemClick does not also fire.
		return true;
	}


    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        // The raw Loader callback passes its data on as a Cursor.
        a(loader, (Cursor) data);
    }
}
