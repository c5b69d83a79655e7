/*
 * Shows one heating device and sends its control commands. onResume starts two loaders keyed by
 * the device's serverId: loader 0 fills the second ViewFlipper page with open-window state and
 * stores the list of devices it returns, and loader 1 redraws the main page. Both loaders'
 * non-null results replace the shared device field. Clicks go through onClick to RequestSender;
 * the open-window plus/minus handlers read the shown label values and send one JSON entry for each
 * device in the stored list. Those handlers therefore need updateWindowStatus to have run first.
 */
package cz.dratemex.ihcmarf.devices;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.Channel;
import cz.dratemex.ihcmarf.model.ChannelType;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceCommand;
import cz.dratemex.ihcmarf.model.Parameter;
import cz.dratemex.ihcmarf.model.WeeklySchedule;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.provider.DeviceLoader;
import cz.dratemex.ihcmarf.provider.TempScheduleTable;
import cz.dratemex.ihcmarf.provider.loaders.OpenWindowLoader;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemperatureFragment extends Fragment implements LoaderManager.LoaderCallbacks<Device>, OnClickListener{

	/**
	 * Starts as the argument passed to newInstance. It is then replaced by every non-null result
	 * from either loader, so it can also hold loader 0's result.
	 */
	Device device;
	CircularSeekBar tempSeekBar;
	WeeklySchedule schedule;
	private Paint arcPaint;
	private Paint progressPaint;
	private Drawable thumb;
	private ViewFlipper heatFlipper;
	/**
	 * Last entry of loader 0's result list. It stays null until a non-empty list arrives, and
	 * while null the right button cannot open page 1 or the open-window controls.
	 */
	private Device lastDevice;
	/**
	 * Raw list from the open-window loader. Each element becomes one entry in the payloads built
	 * by adjustTimeOffset and adjustSensitivity.
	 */
	private List devices;
	
	public static TemperatureFragment newInstance(Device d) {

		TemperatureFragment fragment = new TemperatureFragment();

		Bundle args = new Bundle();
		
		// The "device" key must match the one read back in onCreate(Bundle).
		args.putSerializable("device", d);
		fragment.setArguments(args);

		return fragment;

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the fragment to be built through newInstance. Without arguments, getArguments()
		// returns null and this line throws.
		device = (Device) getArguments().getSerializable("device");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_heat_mode, container, false);
		setupViews(v);
		return v;
	}
		
	@Override
	public void onResume() {
		super.onResume();
		// Ids 0 and 1 must match the ids tested in the loader factory and the result callback.
		// Both are destroyed again in onPause().
		getLoaderManager().initLoader(0, null, this);
		getLoaderManager().initLoader(1, null, this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Destroying both loaders on pause stops results from reaching a paused fragment, and the
		// next onResume starts them again.
		getLoaderManager().destroyLoader(0);
		getLoaderManager().destroyLoader(1);
	}

	/**
	 * Wires every clickable control to onClick and sets up the circular temperature dial. It must
	 * run before any loader result arrives, because refreshUi uses tempSeekBar.
	 */
	private void setupViews(final View v) {
		setLeftButton(v, R.string.back);
		v.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
		v.findViewById(R.id.controlBoxRight).setOnClickListener(this);
		heatFlipper = (ViewFlipper)v.findViewById(R.id.heatControll);

		v.findViewById(R.id.sensPlus).setOnClickListener(this);
		v.findViewById(R.id.timePlus).setOnClickListener(this);
		v.findViewById(R.id.sensMinus).setOnClickListener(this);
		v.findViewById(R.id.timeMinus).setOnClickListener(this);

		v.findViewById(R.id.title_minimum).setOnClickListener(this);
		v.findViewById(R.id.title_attentuation).setOnClickListener(this);
		v.findViewById(R.id.title_normal).setOnClickListener(this);
		v.findViewById(R.id.title_comfort).setOnClickListener(this);
		
		v.findViewById(R.id.onOffPress).setOnClickListener(this);
		v.findViewById(R.id.mode1Press).setOnClickListener(this);
		v.findViewById(R.id.mode2Press).setOnClickListener(this);
		v.findViewById(R.id.mode3Press).setOnClickListener(this);
		v.findViewById(R.id.mode4Press).setOnClickListener(this);


		arcPaint = new Paint();
		arcPaint.setColor(getResources().getColor(android.R.color.white));
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(3);
		// The dash pattern draws 3 on, 30 off, so the unfilled arc appears as spaced ticks, while
		// progressPaint draws a solid line.
		arcPaint.setPathEffect(new DashPathEffect(new float[]{3 , 30}, 0));


		progressPaint = new Paint();
		progressPaint.setColor(getResources().getColor(android.R.color.white));
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(3);

		tempSeekBar = (CircularSeekBar) v.findViewById(R.id.temp);
		// A maximum of 20 matches refreshUi's mapping progress = correction*2+10, so progress
		// 0..20 covers a correction from -5 to +5 in 0.5 steps.
		tempSeekBar.setmMax(20);
		tempSeekBar.setSmallThumb(false);
		// A 50° start with a 260° sweep leaves a symmetric 100° gap (360 - 2*50 = 260).
		tempSeekBar.setStartAngle(50);
		tempSeekBar.setSweepAngle(260);
		tempSeekBar.setArcRotation(90);
		tempSeekBar.setTouchInSide(false);
		tempSeekBar.setmArcPaint(arcPaint);
		tempSeekBar.setmProgressPaint(progressPaint);

		tempSeekBar.setOnSeekArcChangeListener(new TemperatureSeekListener(this));
  		thumb = tempSeekBar.getmThumb();
  		// Only a GradientDrawable thumb can be tinted. Other drawable types keep their own color
  		// here and in refreshUi.
  		if(thumb instanceof GradientDrawable){
  			((GradientDrawable)thumb).setColor(Color.rgb(245,134,60));
  		}
  		tempSeekBar.setmThumb(thumb);

	}


	@Override
	public Loader<Device> onCreateLoader(int loaderId, Bundle arg1) {
	    // Any id other than 0 gets a DeviceLoader. Both loaders take device.serverId, so device
	    // must already be set by onCreate.
	    if(loaderId == 0)
	    {
	    	return new OpenWindowLoader(getActivity(), device.serverId);
	    } else {
	         return new DeviceLoader(getActivity(), device.serverId);
	    }
	}


	@Override
	public void onLoaderReset(Loader<Device> loader) {
	}

	// Loader 0 delivers the open window state, loader 1 the device details
	@Override
	public void onLoadFinished(Loader<Device> loader, Device d) {
		// A null result is ignored, and the previous device and UI stay as they are.
		if(d != null)
		{
			// The assignment happens before the id check, so a result from loader 0 also becomes
			// the device that refreshUi and the click handlers use.
			this.device = d;
			if(loader.getId() == 0)
			{
				updateWindowStatus(loader);
			}
			if(loader.getId() == 1)
			{
				refreshUi();
			}

		}
	}

	/**
	 * The casts are valid only for loader 0, which is the only caller. devices is assigned even
	 * when the view is gone, so later clicks use the newest list.
	 */
	private void updateWindowStatus(Loader<Device> loader) {
		boolean hasOpenWindow = ((OpenWindowLoader)loader).hasOpenWindow;
		boolean openWindowActive = ((OpenWindowLoader)loader).openWindowActive;
		devices = ((OpenWindowLoader)loader).results;
		if(getView() != null)
		{
			// An empty list keeps the lastDevice from an earlier result.
			if(devices.size() > 0) {
				lastDevice = (Device) devices.get(devices.size()-1);
			}
			((TextView)getView().findViewById(R.id.windowOpen)).setText(openWindowActive ? "OTEVŘENO" : "ZAVŘENO");
			// A negative channel value shows the unknown string. The adjust methods then fail to
			// parse that label and send nothing.
			if(lastDevice != null) {
				setRightButton(getView(), R.string.next);
				Channel sensitivity = lastDevice.getState(ChannelType.openWindowSensitivity);
				((TextView)getView().findViewById(R.id.sensValue)).setText(sensitivity.intValue >= 0 ? sensitivity.intValue+"" : getString(R.string.heat_valve_dialog_unknown));
				Channel time = lastDevice.getState(ChannelType.openWindowOffTime);
				((TextView)getView().findViewById(R.id.sensTime)).setText(time.intValue >= 0 ? time.intValue+"" : getString(R.string.heat_valve_dialog_unknown));
			}
		}
	}
	/**
	 * Does nothing without a view. Otherwise it fills the labels, the schedule temperatures, the
	 * on/off icon, the control and heat mode icons and the dial from the current device.
	 */
	private void refreshUi() {
		if(getView() != null)
		{
			Channel state = device.getState(ChannelType.on);
			Channel stateP = device.getState(ChannelType.power);
			Channel mode = device.getState(ChannelType.mode);
			Channel control = device.getState(ChannelType.controll);
			// The schedule is looked up by the device's schedule id. The four labels below read
			// the x of its first four temperature points, so the array needs at least four
			// entries.
			schedule = TempScheduleTable.getByServerId(device.schedule);


			((TextView)getView().findViewById(R.id.tempValue)).setText(String.valueOf(device.getState(ChannelType.requestTemperature).value));
			((TextView)getView().findViewById(R.id.deviceName)).setText(device.label);
			((TextView)getView().findViewById(R.id.actualTempValue)).setText(String.valueOf(device.getState(ChannelType.temperature).value)+"°C");


			// The switches below only turn icons on, so every icon is switched off first to leave
			// just the current ones active.
			resetModeIcons();

			((TextView)getView().findViewById(R.id.minimumTemp)).setText(String.valueOf(schedule.temperaturePoints[0].x));
			((TextView)getView().findViewById(R.id.attentuationTemp)).setText(String.valueOf(schedule.temperaturePoints[1].x));
			((TextView)getView().findViewById(R.id.normalTemp)).setText(String.valueOf(schedule.temperaturePoints[2].x));
			((TextView)getView().findViewById(R.id.comfortTemp)).setText(String.valueOf(schedule.temperaturePoints[3].x));

			// Power is applied first and the on channel second. When a device reports both, the on
			// channel decides the final icon.
			if(stateP != null) {
				if(stateP.intValue < 1) {
					((ImageView)getView().findViewById(R.id.onOffOn)).setVisibility(View.INVISIBLE);		
					((ImageView)getView().findViewById(R.id.onOff)).setImageResource(R.drawable.on_off_off_heat);		
				}else{
					((ImageView)getView().findViewById(R.id.onOffOn)).setVisibility(View.VISIBLE);		
					((ImageView)getView().findViewById(R.id.onOff)).setImageResource(R.drawable.on_off_on_heat);					}
			}

			if(state != null) {
				if(state.active) {
					((ImageView)getView().findViewById(R.id.onOffOn)).setVisibility(View.VISIBLE);		
					((ImageView)getView().findViewById(R.id.onOff)).setImageResource(R.drawable.on_off_on_heat);		
				}else{
					((ImageView)getView().findViewById(R.id.onOffOn)).setVisibility(View.INVISIBLE);		
					((ImageView)getView().findViewById(R.id.onOff)).setImageResource(R.drawable.on_off_off_heat);		
				}
			}
			if(control != null) {
				// Values outside 1..4 leave all four control icons off.
				switch(control.intValue) {
				case 1: {

					((ImageView)getView().findViewById(R.id.mode1)).setImageResource(R.drawable.cas_on);
					((ImageView)getView().findViewById(R.id.mode1On)).setVisibility(View.VISIBLE);
					break;
				}
				case 2: {
					((ImageView)getView().findViewById(R.id.mode2)).setImageResource(R.drawable.oschod_on);
					((ImageView)getView().findViewById(R.id.mode2On)).setVisibility(View.VISIBLE);
					break;
				}
				case 3: {
					((ImageView)getView().findViewById(R.id.mode3)).setImageResource(R.drawable.manual_on);
					((ImageView)getView().findViewById(R.id.mode3On)).setVisibility(View.VISIBLE);
					break;
				}
				case 4: {
					((ImageView)getView().findViewById(R.id.mode4)).setImageResource(R.drawable.zpozdeni_on);
					((ImageView)getView().findViewById(R.id.mode4On)).setVisibility(View.VISIBLE);
					break;
				}
				}
			}
			// For a mode outside 1..4, color stays 0, which is fully transparent, so the thumb
			// gets no visible tint.
			int color = 0;
			switch(mode.intValue) {
			case 1: { color = Color.rgb(0, 192, 243); ((ImageView)getView().findViewById(R.id.mode_min)).setImageResource(R.drawable.topeni_minimum_on); break; }
			case 2: { color = Color.rgb(147,162,108); ((ImageView)getView().findViewById(R.id.mode_att)).setImageResource(R.drawable.topeni_utlum_on); break; }
			case 3: {color = Color.rgb(245,134,60); ((ImageView)getView().findViewById(R.id.mode_normal)).setImageResource(R.drawable.topeni_normal_on); break; }
			case 4: { color = Color.rgb(238,45,38); ((ImageView)getView().findViewById(R.id.mode_comfort)).setImageResource(R.drawable.topeni_komfort_on); break; }
			}

			// Example: correction 1.5 gives 1.5*2+10 = 13, and correction -5 gives 0, the start of
			// the arc.
			int currentTemp = (int) ((device.getState(ChannelType.correction).value*2)+10);
			tempSeekBar.setProgress(currentTemp);
			thumb = tempSeekBar.getmThumb();
			if(thumb instanceof GradientDrawable){
				((GradientDrawable)thumb).setColor(color);
			}
			tempSeekBar.setmThumb(thumb);

		}
	}
	private void resetModeIcons() {
		if(getView() != null)
		{
			((ImageView)getView().findViewById(R.id.mode_min)).setImageResource(R.drawable.topeni_minimum_off);
			((ImageView)getView().findViewById(R.id.mode_att)).setImageResource(R.drawable.topeni_utlum_off);
			((ImageView)getView().findViewById(R.id.mode_normal)).setImageResource(R.drawable.topeni_normal_off);
			((ImageView)getView().findViewById(R.id.mode_comfort)).setImageResource(R.drawable.topeni_komfort_off);

			((ImageView)getView().findViewById(R.id.mode1)).setImageResource(R.drawable.cas_off);
			((ImageView)getView().findViewById(R.id.mode2)).setImageResource(R.drawable.oschod_off);
			((ImageView)getView().findViewById(R.id.mode3)).setImageResource(R.drawable.manual_off);
			((ImageView)getView().findViewById(R.id.mode4)).setImageResource(R.drawable.zpozdeni_off);

			((ImageView)getView().findViewById(R.id.mode1On)).setVisibility(View.INVISIBLE);
			((ImageView)getView().findViewById(R.id.mode2On)).setVisibility(View.INVISIBLE);
			((ImageView)getView().findViewById(R.id.mode3On)).setVisibility(View.INVISIBLE);
			((ImageView)getView().findViewById(R.id.mode4On)).setVisibility(View.INVISIBLE);
		}

	}
	
	/**
	 * Sends nothing when the device has no mode action. The title clicks pass 1..4, the same
	 * values refreshUi's mode switch colors.
	 */
	public void setHeatMode(int mode)
	{
		Parameter p  = device.getActionByParam(DeviceCommand.mode);
		if(p != null)
		RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{ p}, mode);

	}
	/**
	 * Sends nothing when the device has no control action. The mode presses pass 1..4, as tested
	 * in refreshUi's control switch.
	 */
	public void setControlMode(int mode)
	{
		Parameter p  = device.getActionByParam(DeviceCommand.controll);
		if(p != null)
		RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{ p}, mode);

	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.controlBoxLeft: {
				// Child 1 is the open-window page. Back from it returns to child 0 and shows the
				// right button again. Back from child 0 finishes the activity.
				if(heatFlipper.getDisplayedChild() == 1)
				{
					heatFlipper.setDisplayedChild(0);
					getView().findViewById(R.id.controlBoxRight).setVisibility(View.VISIBLE);
				}else{
					getActivity().finish();
				}
				break;
		}
		case R.id.controlBoxRight: {
			if(heatFlipper.getDisplayedChild() == 0) {
				// Page 1 opens only after lastDevice is loaded. The right button is hidden there,
				// so only the left button leads back.
				if(lastDevice != null){
					heatFlipper.setDisplayedChild(1);
					getView().findViewById(R.id.controlBoxRight).setVisibility(View.GONE);	
				}
			}
			break;

		}
		case R.id.onOffPress: {
			Channel state = device.getState(ChannelType.on);
			Channel stateP = device.getState(ChannelType.power);
			
			Parameter p  = device.getActionByParam(DeviceCommand.on);
			Parameter p2 = device.getActionByParam(DeviceCommand.power);
			
			// Returns only when both actions are missing.
			if(p == null && p2 == null) return;
			
			if(stateP != null) {
				// Power toggles between 1 and 0, with any value above 0 counting as on.
				if(stateP.intValue > 0) {
					RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{ p2}, 0);	
				}else{
					RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{ p2}, 1);	
				}
			}
			if(state != null) {
				// Sends the inverse of the on channel's active flag as a boolean.
				RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{ p}, !state.active ? true : false);	
				
			}
			break;
		}
		case R.id.title_minimum: 	setHeatMode(1); break;
		case R.id.title_attentuation: 	setHeatMode(2); break;
		case R.id.title_normal: 	setHeatMode(3); break;
		case R.id.title_comfort: 	setHeatMode(4); break;

		case R.id.mode1Press: 	setControlMode(1); break;

		case R.id.mode2Press: 	
			// Mode 2 is sent only when the secondary schedule is neither null nor "0". Otherwise a
			// toast explains that it is unavailable.
			if(!(device.secondarySchedule == null || device.secondarySchedule.equals("0"))) {
				setControlMode(2); 
			}else {
				Toast.makeText(getActivity(), getString(R.string.heat_cool_area_no_holiday_schedule), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.mode3Press: 	setControlMode(3); break;
		case R.id.mode4Press: 	setControlMode(4); break;

		// The direction strings are compared without case, and anything other than "plus" is
		// treated as minus.
		case R.id.sensMinus: 	adjustSensitivity("minus"); break;
		case R.id.sensPlus: 	adjustSensitivity("plus"); break;
		case R.id.timeMinus: 	adjustTimeOffset("minus"); break;
		case R.id.timePlus: 	adjustTimeOffset("plus"); break;
		}
	}

	/**
	 * Moves the off time in steps of 10 between 0 and 60. For example, 50 with plus sends 60, and
	 * 60 with plus sends nothing. Only the exact bounds block a change, so other shown values such
	 * as 55 pass through.
	 */
	private void adjustTimeOffset(String direction) {
		// Reachable only from page 1, which opens only once lastDevice is set, so lastDevice is
		// non-null here.
		Parameter pd = lastDevice.getActionByParam(DeviceCommand.openWindowOffTime);
		// A label without an integer sends nothing. updateWindowStatus writes a number there only
		// when the channel value is >= 0.
		int newValue;
		try {
			newValue = Integer.parseInt(((TextView)getView().findViewById(R.id.sensTime)).getText().toString());
		} catch (NumberFormatException e) {
			return;
		}
			if(newValue == 60 && direction.equalsIgnoreCase("plus") || newValue == 0 && direction.equalsIgnoreCase("minus"))
			{
				return;
			}
			if(direction.equalsIgnoreCase("plus")){
				newValue +=10;
			}else{
				newValue -=10;
			}
			// The request targets the current device's deviceAction. The payload holds one object
			// per listed device, for example [{"a":{"n":30}},{"b":{"n":30}}], where "a" and "b"
			// are serverIds and "n" is pd.name.
			Parameter p = device.getActionByParam(DeviceCommand.deviceAction);
			if(p != null) {
				try {
					JSONArray devs = new JSONArray();
					for(Iterator iterator = devices.iterator(); iterator.hasNext();) { 
						Device d = (Device) iterator.next();
						JSONObject otw = new JSONObject();
						otw.put(pd.name, newValue);
						JSONObject obj = new JSONObject();
						obj.put(d.serverId, otw);
						devs.put(obj);
					}
					RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{p}, devs);
				} catch (JSONException e) {
					// A JSON failure is only printed, and no request is sent.
					e.printStackTrace();
				}
			}
	}
	/**
	 * Works like adjustTimeOffset, but uses the sensitivity label and steps of 1 between 0 and 3.
	 * For example, 2 with plus sends 3, and 3 with plus sends nothing.
	 */
	private void adjustSensitivity(String direction) {
		Parameter pd = lastDevice.getActionByParam(DeviceCommand.openWindowSensitivity);
		int newValue;
		try {
			newValue = Integer.parseInt(((TextView)getView().findViewById(R.id.sensValue)).getText().toString());
		} catch (NumberFormatException e) {
			return;
		}
			if(newValue == 3 && direction.equalsIgnoreCase("plus") || newValue == 0 && direction.equalsIgnoreCase("minus"))
			{
				return;
			}
			if(direction.equalsIgnoreCase("plus")){
				newValue ++;
			}else{
				newValue --;
			}
			// Every device in the list gets the same new sensitivity in one request to the current
			// device.
			Parameter p = device.getActionByParam(DeviceCommand.deviceAction);
			if(p != null) {
				try {
					JSONArray devs = new JSONArray();
					for(Iterator iterator = devices.iterator(); iterator.hasNext();) { 
						Device d = (Device) iterator.next();
						JSONObject otw = new JSONObject();
						otw.put(pd.name, newValue);
						JSONObject obj = new JSONObject();
						obj.put(d.serverId, otw);
						devs.put(obj);
					}
					RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{p}, devs);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	}
		/**
		 * Sets the back text and image and registers this fragment as the click listener.
		 */
		private void setLeftButton(View v, int textId){
			((TextView)v.findViewById(R.id.controlBoxLeftText)).setText(getString(textId));
			((ImageView)v.findViewById(R.id.controlBoxLeftImage)).setImageResource(R.drawable.back_btn);
			v.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
		}
		/**
		 * Called each time updateWindowStatus finds a lastDevice. Until then, the right button
		 * keeps the layout's own text and image.
		 */
		private void setRightButton(View v, int textId){
			((TextView)v.findViewById(R.id.controlBoxRightText)).setText(getString(textId));
			((ImageView)v.findViewById(R.id.controlBoxRightImage)).setImageResource(R.drawable.next_btn);
			v.findViewById(R.id.controlBoxRight).setOnClickListener(this);
		}
}
