/*
 * Shows a light device's brightness on a circular seek bar with on, off and automat buttons. A
 * device with both "increase: set time" and "decrease: set time" actions also gets a second
 * flipper page with timed increase and decrease pickers. The device comes in as a serialized
 * argument, and is replaced each time loader 0 (started in onResume, destroyed in onPause)
 * delivers a non-null Device. refreshState then copies brightness, the automat flag and timer
 * seconds into the views, which bindViews must already have bound. onClick handles every button,
 * sending actions through RequestSender or Device.execute, and refuses manual actions while
 * automat mode is on.
 */
package cz.dratemex.ihcmarf.devices;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.model.Channel;
import cz.dratemex.ihcmarf.model.ChannelType;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceCommand;
import cz.dratemex.ihcmarf.model.Parameter;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.provider.DeviceLoader;
import cz.dratemex.ihcmarf.provider.DeviceScheduleTable;
import cz.dratemex.ihcmarf.view.CircularSeekBar;
import cz.dratemex.ihcmarf.view.NumberPicker;

import java.util.List;

import org.json.JSONObject;

public class LightPickerFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener
{
	TextView brightnessValueText;
	CircularSeekBar brightnessSeekBar;
	Device device;
	private TextView actionText, deviceNameText, onOffText;
	private ViewFlipper viewFlipper;

	private Paint arcPaint;
	private Paint progressPaint;
	private NumberPicker timedOnPicker;
	private NumberPicker timedOffPicker;

	/**
	 * Last brightness read by refreshState; the on and off buttons use it to decide whether to
	 * act.
	 */
	int brightness;
	/**
	 * Filled in onCreateView; the automat button only works for a device contained in this list.
	 */
	private List scheduledDevices; 

	/** Whether this device has timed controls. */
	private boolean hasTimedControls = false;
	/** Whether this device is in automatical mode */
	boolean automatOn = false;
	Drawable thumb;

	@Override
	public void onLoadFinished(android.support.v4.content.Loader loader, Object data)
	{
		// The loader is always the DeviceLoader built in onCreateLoader, so the result is cast to
		// Device.
		onDeviceLoaded(loader, (Device) data);
	}

	public static LightPickerFragment newInstance(Device device)
	{
		LightPickerFragment fragment = new LightPickerFragment();

		Bundle args = new Bundle();
		// onCreate reads the device back under this same key, so creating the fragment any other
		// way leaves getArguments null there.
		args.putSerializable("device", device);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		device = (Device) getArguments().getSerializable("device");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.light_picker_dialog, container, false);
		bindViews(view);

		// First get all devices registered in device schedule 
		scheduledDevices = DeviceScheduleTable.loadDevices(Application.getAppContentResolver());		
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Paired with destroyLoader in onPause, so every resume starts loader 0 anew with this
		// fragment as callbacks.
		getLoaderManager().initLoader(0, null, this);

		// set thumb to white again
		try
		{
			// The thumb is recolored only when it is a GradientDrawable; any exception is printed,
			// and the loader above has already started.
			thumb = brightnessSeekBar.getmThumb();
			if (thumb instanceof GradientDrawable)
			{
				((GradientDrawable) thumb).setColor(Color.WHITE);
			}
			brightnessSeekBar.setmThumb(thumb);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		getLoaderManager().destroyLoader(0);
	}

	@Override
	public android.support.v4.content.Loader onCreateLoader(int id, Bundle args)
	{
		// Uses the serverId of the current device field, which after a load is the loaded device.
		return new DeviceLoader(getActivity(), device.serverId);
	}

	public void onDeviceLoaded(android.support.v4.content.Loader loader, Device device)
	{
		// A null result keeps the previous device and leaves the views as they are.
		if (device != null)
		{
			this.device = device;
			refreshState();
		}
	}

	private void bindViews(View view)
	{
		setupBackControl(view, R.string.back);
		view.findViewById(R.id.onBtn).setOnClickListener(this);
		view.findViewById(R.id.offBtn).setOnClickListener(this);
		view.findViewById(R.id.automat).setOnClickListener(this);

		viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);

		actionText = (TextView) view.findViewById(R.id.action);
		brightnessValueText = (TextView) view.findViewById(R.id.brightnessValue);
		deviceNameText = (TextView) view.findViewById(R.id.deviceName);
		deviceNameText.setText(device.label);
		onOffText = (TextView) view.findViewById(R.id.txtOnOff);

		arcPaint = new Paint();
		arcPaint.setColor(getResources().getColor(android.R.color.white));
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(3);
		// Dashes 3 px long with 30 px gaps draw the track, while progressPaint draws the filled
		// part solid.
		arcPaint.setPathEffect(new DashPathEffect(new float[] { 3, 30 }, 0));

		progressPaint = new Paint();
		progressPaint.setColor(getResources().getColor(android.R.color.white));
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(3);

		brightnessSeekBar = (CircularSeekBar) view.findViewById(R.id.brightness);
		brightnessSeekBar.setSmallThumb(false);
		brightnessSeekBar.setStartAngle(50);
		// A 260-degree sweep leaves a 100-degree gap in the ring.
		brightnessSeekBar.setSweepAngle(260);
		brightnessSeekBar.setArcRotation(90);
		brightnessSeekBar.setTouchInSide(false);
		brightnessSeekBar.setmArcPaint(arcPaint);
		brightnessSeekBar.setmProgressPaint(progressPaint);
		// Ten steps: refreshState maps brightness to progress by integer division by 10, so 73
		// shows as step 7.
		brightnessSeekBar.setmMax(10);
		brightnessSeekBar.setOnSeekArcChangeListener(new DimmerBrightnessSeekListener(this));

		Parameter increaseParam = device.getActionByName("increase: set time");
		Parameter decreaseParam = device.getActionByName("decrease: set time");		
		// Without both actions, hasTimedControls stays false, the pickers stay null, and the next
		// control never gets a click listener.
		if (increaseParam != null && decreaseParam != null)
		{
			hasTimedControls = true;
			setupNextControl(view, R.string.next);

			view.findViewById(R.id.setTimedOn).setOnClickListener(this);
			view.findViewById(R.id.setTimedOff).setOnClickListener(this);
			((TextView) view.findViewById(R.id.timedOnTxt)).setText(R.string.actionIncrease);
			((TextView) view.findViewById(R.id.timedOffTxt)).setText(R.string.actionDecrease);
			((TextView)view.findViewById(R.id.timedOnTxt)).setTextSize(6); 
			// INVISIBLE keeps the label's space in the layout, while GONE removes it.
			view.findViewById(R.id.timedOnTxt).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.timedOffTxt).setVisibility(View.GONE);
			((Button) view.findViewById(R.id.setTimedOn)).setText(R.string.actionIncrease);
			((Button) view.findViewById(R.id.setTimedOff)).setText(R.string.actionDecrease);

			timedOnPicker = (NumberPicker) view.findViewById(R.id.numberPickerTimedOn);
			timedOffPicker = (NumberPicker) view.findViewById(R.id.numberPickerTimedOff);

			// Each picker's range comes from its set-time parameter's intMin and intMax.
			timedOnPicker.setMinSeconds(increaseParam.intMin);
			timedOnPicker.setMaxSeconds(increaseParam.intMax);
			timedOffPicker.setMinSeconds(decreaseParam.intMin);
			timedOffPicker.setMaxSeconds(decreaseParam.intMax);
		}
	}

	void refreshState()
	{
		// A missing brightness state counts as 0, which the on button treats as off.
		brightness = device.getState(ChannelType.brightness) == null ? 0 : device.getState(ChannelType.brightness).intValue;
		brightnessSeekBar.setProgress(brightness / 10);
		brightnessValueText.setText(String.valueOf(brightness));

		// When there is no automat state, automatOn keeps its previous value.
		Channel automatState = device.getState(ChannelType.automat);
		if (automatState != null)
		{
			automatOn = automatState.active;
		}
		((RelativeLayout) getView().findViewById(R.id.automat)).setBackgroundResource(automatOn ? R.drawable.blue_solid_button : R.drawable.blue_button);

		// Skipped when the timed pickers were never bound; a missing set-time state leaves the
		// picker's value unchanged.
		if (hasTimedControls)
		{
			Channel increaseState = device.getState(ChannelType.increaseSetTime);
			Channel decreaseState = device.getState(ChannelType.decreaseSetTime);
			if (increaseState != null)
			{
				timedOnPicker.setSeconds(increaseState.intValue);
			}
			if (decreaseState != null)
			{
				timedOffPicker.setSeconds(decreaseState.intValue);
			}
		}
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader loader)
	{
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.automat:
				// Sends the opposite of the current automatOn; the flag itself only changes in
				// refreshState.
				if (scheduledDevices.contains(device))
				{
					Parameter automat = device.getActionByParam(DeviceCommand.automat);
					RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[] { automat }, !automatOn);
				}
				else
				{
					Toast.makeText(getActivity(), getString(R.string.need_to_add_dev_to_sched), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.controlBoxLeft:
				// On the timed page this returns to the first page and shows the next control
				// again; on the first page it finishes the activity.
				if (viewFlipper.getDisplayedChild() > 0)
				{
					viewFlipper.showPrevious();
					getView().findViewById(R.id.controlBoxRight).setVisibility(View.VISIBLE);
				}
				else
				{
					getActivity().finish();
				}
				break;
			case R.id.controlBoxRight:
				// Jumps straight to page 1 and hides the next control, which controlBoxLeft
				// restores.
				viewFlipper.setDisplayedChild(1);
				if (viewFlipper.getDisplayedChild() > 0)
				{
					getView().findViewById(R.id.controlBoxRight).setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.onBtn:
				// On and off both call Device.execute; only these guards differ, so with
				// brightness 40 the on button does nothing.
				if (brightness == 0)
				{
					if (!automatOn)
					{
						Device.execute(device);
					}
					else
					{
						Toast.makeText(getActivity(), getActivity().getString(R.string.automat_is_on), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.offBtn:
				if (brightness > 0)
				{
					if (!automatOn)
					{
						Device.execute(device);
					}
					else
					{
						Toast.makeText(getActivity(), getActivity().getString(R.string.automat_is_on), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.setTimedOn:
				if (!automatOn)
				{
					// Sends the chosen seconds to the set-time action first, then triggers
					// "increase" with a JSON null value.
					Parameter increaseParam = device.getActionByName("increase: set time");
					int onSeconds = timedOnPicker.getSeconds();

					RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[] { increaseParam }, onSeconds);
					RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[] { device.getActionByName("increase") }, JSONObject.NULL);
				}
				else
				{
					Toast.makeText(getActivity(), getActivity().getString(R.string.automat_is_on), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.setTimedOff:
				if (!automatOn)
				{
					// Mirrors the timed-on case: seconds go to the decrease set-time action first,
					// then "decrease" is triggered with a JSON null value.
					Parameter decreaseParam = device.getActionByName("decrease: set time");
					int offSeconds = timedOffPicker.getSeconds();

					RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[] { decreaseParam }, offSeconds);
					RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[] { device.getActionByName("decrease") }, JSONObject.NULL);
				}
				else
				{
					Toast.makeText(getActivity(), getActivity().getString(R.string.automat_is_on), Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * Labels the left control and routes its clicks to onClick, where it means back or finish.
	 */
	private void setupBackControl(View view, int resource)
	{
		((TextView) view.findViewById(R.id.controlBoxLeftText)).setText(getString(resource));
		((ImageView) view.findViewById(R.id.controlBoxLeftImage)).setImageResource(R.drawable.back_btn);
		view.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
	}

	/**
	 * Only called when timed controls exist, so only then does the right control respond to
	 * clicks.
	 */
	private void setupNextControl(View view, int resource)
	{
		((TextView) view.findViewById(R.id.controlBoxRightText)).setText(getString(resource));
		((ImageView) view.findViewById(R.id.controlBoxRightImage)).setImageResource(R.drawable.next_btn);
		view.findViewById(R.id.controlBoxRight).setOnClickListener(this);
	}
}
