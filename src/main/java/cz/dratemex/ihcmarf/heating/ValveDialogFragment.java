/*
 * Shows and edits one thermostatic valve: a circular seek bar sets the requested temperature, and
 * a two-page flipper holds the status and window-detection settings. The device comes first from
 * the fragment arguments set by newInstance. After that, a DeviceLoader started in onResume and
 * destroyed in onPause replaces it with fresh data, and each load redraws the views from the
 * device's primary state channels. The plus and minus buttons read the number shown, step it and
 * send a device action, while ValveSeekListener sends the temperature when a drag ends.
 */
package cz.dratemex.ihcmarf.heating;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.Channel;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceCommand;
import cz.dratemex.ihcmarf.model.Parameter;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.provider.DeviceLoader;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class ValveDialogFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Device> {
	
	/**
	 * This field is package-visible so ValveSeekListener can update the bar's progress.
	 */
	CircularSeekBar seekBar;
	/**
	 * Each non-null load replaces this object, and both the buttons and the seek listener read
	 * serverId and parameters from whichever object is current.
	 */
	Device device;
	private ViewFlipper flipper;
	private Paint arcPaint;
	private Paint progressPaint;

	@Override
	public void onLoadFinished(Loader<Device> loader, Device data) {
		// A null result is ignored, so the views keep the last known state.
		if (data != null) {
			this.device = data;
			updateValveState(loader);
		}
	}

	public static ValveDialogFragment newInstance(Device device) {
		ValveDialogFragment f = new ValveDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable("device", device);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// This needs the arguments set by newInstance; a fragment built any other way has no
		// arguments and fails here.
		device = (Device) getArguments().getSerializable("device");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.heat_dialog_valve, container, false);
		bindViews(root);
		return root;
	}
	
	private void bindViews(View root) {	
		setLeftButton(root, R.string.back);
		setRightButton(root, R.string.next);
		root.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
		root.findViewById(R.id.controlBoxRight).setOnClickListener(this);
		flipper = ((ViewFlipper) root.findViewById(R.id.ventilControll));
		
		root.findViewById(R.id.sensPlus).setOnClickListener(this);
		root.findViewById(R.id.timePlus).setOnClickListener(this);
		root.findViewById(R.id.sensMinus).setOnClickListener(this);
		root.findViewById(R.id.timeMinus).setOnClickListener(this);
		root.findViewById(R.id.onOffPress).setOnClickListener(this);
		
		arcPaint = new Paint();
		arcPaint.setColor(getResources().getColor(android.R.color.white));
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Style.STROKE);
		arcPaint.setStrokeWidth(3);
		// The dash pattern draws 3 pixels on and 30 off, which gives the track a dotted look.
		arcPaint.setPathEffect(new DashPathEffect(new float[]{3,30}, 0));

		progressPaint = new Paint();
		progressPaint.setColor(getResources().getColor(android.R.color.white));
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Style.STROKE);
		progressPaint.setStrokeWidth(3);

		seekBar = ((CircularSeekBar)root.findViewById(R.id.temp));
		// Progress counts half steps of the requested temperature, to match setProgress(2 *
		// tempValue) in updateValveState. The value 64 applies only when the device has no
		// requested-temperature parameter.
		seekBar.setmMax(64);
		seekBar.setSmallThumb(false);
		// The arc spans 260 degrees starting 50 degrees in, which leaves a 100-degree gap.
		seekBar.setStartAngle(50);
		seekBar.setSweepAngle(260);
		seekBar.setArcRotation(90);
		seekBar.setTouchInSide(false);
		seekBar.setmArcPaint(arcPaint);
		seekBar.setmProgressPaint(progressPaint);
		
		if (device.getActionByParam(DeviceCommand.requestedTemperatue) != null) {
			// For example, a realMax of 30.0 gives a maximum progress of 60.
			seekBar.setmMax((int) (device.getActionByParam(DeviceCommand.requestedTemperatue).realMax * 2d));
		}
		
		seekBar.setOnSeekArcChangeListener(new ValveSeekListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loader id 0 is created here and destroyed in onPause, so device updates reach the views
		// only while the fragment is resumed.
		getLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getLoaderManager().destroyLoader(0);
	}

	@Override
	public Loader<Device> onCreateLoader(int arg0, Bundle arg1) {
		// This loads by the serverId of the current device.
		return new DeviceLoader(getActivity(), device.serverId);
	}

	@Override
	public void onLoaderReset(Loader<Device> loader) {

	}

	/**
	 * Only channels with real set are applied. Channels without a value leave the defaults below
	 * unchanged.
	 */
	protected void updateValveState(Loader<Device> loader) {
		if (device.primaryStates != null) {
			boolean baterry = false, window = false;
			// The value -1 marks a reading that was not reported, and the views show it as the
			// unknown text. A missing actual temperature stays 0 and is shown as "0.0°C".
			double valve = -1;
			int sens = -1, time = -1;
			double tempValue = -1, tempActual = 0;
			for (Channel c : device.primaryStates) {
				if (c.real) {
					int percent;
					switch (c.type) {
					case battery:
						baterry = c.active;
						break;
					case openValve:
						valve = c.value;
						break;
					case openWindow:
						window = c.active;
						break;
					case openWindowSensitivity:
						percent = (int)toPercent(c.intValue, device.getActionByParam(DeviceCommand.openWindowSensitivity));
						sens = c.intValue;
						break;
					case openWindowOffTime:
						percent = (int)toPercent(c.intValue, device.getActionByParam(DeviceCommand.openWindowOffTime));
						time = c.intValue;
						break;
					case requestTemperature:
						tempValue = c.value;
						break;
					case temperature:
						tempActual = c.value;
						break;
					}
				}
			}
			
			((ImageView) getView().findViewById(R.id.baterry)).setImageResource(baterry ? R.drawable.stav_baterie_nabito : R.drawable.stav_baterie_vybito);
			TextView tvValve = (TextView) getView().findViewById(R.id.ventil);
			tvValve.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.otevreni_hlavice, 0, 0);
			// The percent uses one decimal in the default locale; for example, 37.25 shows as
			// "37.3 %" in an English locale.
			if (valve >= 0) tvValve.setText(String.format("%.1f", valve) + " %");
			else tvValve.setText(R.string.heat_valve_dialog_unknown);
			((ImageView) getView().findViewById(R.id.window)).setImageResource(window ? R.drawable.stav_okna_otevreno : R.drawable.stav_okna_zavreno);

			((TextView)getView().findViewById(R.id.sensValue)).setText(sens >= 0 ? sens+"" : getString(R.string.heat_valve_dialog_unknown));
			((TextView)getView().findViewById(R.id.sensTime)).setText(time >= 0 ? time+"" : getString(R.string.heat_valve_dialog_unknown));

			((TextView)getView().findViewById(R.id.deviceName)).setText(device.label);
			((TextView)getView().findViewById(R.id.actualTempValue)).setText(tempActual + "°C");
			((TextView)getView().findViewById(R.id.tempValue)).setText(tempValue + "°C");
			// For example, a requested 21.5 gives progress 43 on the half-step scale.
			seekBar.setProgress((int) (2 * tempValue));
		}
	}

	private void setLeftButton(View root, int text) {
		((TextView) root.findViewById(R.id.controlBoxLeftText)).setText(getString(text));
		((ImageView) root.findViewById(R.id.controlBoxLeftImage)).setImageResource(R.drawable.back_btn);
		root.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
	}

	private void setRightButton(View root, int text) {
		((TextView) root.findViewById(R.id.controlBoxRightText)).setText(getString(text));
		((ImageView) root.findViewById(R.id.controlBoxRightImage)).setImageResource(R.drawable.next_btn);
		root.findViewById(R.id.controlBoxRight).setOnClickListener(this);
	}
	
	protected double toPercent(double rawValue, Parameter parameter) {
		
		// With a null parameter the raw value comes back unchanged. Otherwise the value is scaled
		// by the parameter's span without subtracting intMin, so raw 2 with intMin 0 and intMax 4
		// gives 50.
		return parameter == null ? rawValue : rawValue / (parameter.intMax - parameter.intMin) * 100;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.controlBoxLeft:
			// On page 1, Back returns to page 0 and shows Next again. On page 0, Back closes the
			// hosting activity.
			if (flipper.getDisplayedChild() == 1) {
				flipper.setDisplayedChild(0);
				getView().findViewById(R.id.controlBoxRight).setVisibility(View.VISIBLE);
			} else {
				getActivity().finish();
			}
			break;
		case R.id.controlBoxRight:
			// Next acts only on page 0: it moves to page 1 and hides itself.
			if (flipper.getDisplayedChild() == 0 && flipper != null) {
				flipper.setDisplayedChild(1);
				getView().findViewById(R.id.controlBoxRight).setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.sensMinus:
			adjustSensitivity("minus");
			break;
		case R.id.sensPlus:
			adjustSensitivity("plus");
			break;
		case R.id.timeMinus:
			adjustOffTime("minus");
			break;
		case R.id.timePlus:
			adjustOffTime("plus");
			break;
		}

	}

	private void adjustOffTime(String string) {
		Parameter parameter = device.getActionByParam(DeviceCommand.openWindowOffTime);
		int t;
		try {
			// The step starts from the displayed text. While that text shows the unknown string
			// the parse fails and nothing is sent.
			t = Integer.parseInt(((TextView)getView().findViewById(R.id.sensTime)).getText().toString());
		} catch (NumberFormatException e) {
			return;
		}

		// The off time moves in steps of 10 within 0..60; for example, 50 with plus sends 60, and
		// 60 with plus sends nothing.
		if (t == 60 && string.equalsIgnoreCase("plus") || t == 0 && string.equalsIgnoreCase("minus"))return;

		if (string.equalsIgnoreCase("plus")) t += 10;
		else t -= 10;

		int result = t;
		// The label is not changed here and updates only when updateValveState runs with newly
		// loaded data.
		RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[] {parameter}, result);
	}

	private void adjustSensitivity(String string) {
		Parameter parameter = device.getActionByParam(DeviceCommand.openWindowSensitivity);
		int s;
		try {
			s = Integer.parseInt(((TextView)getView().findViewById(R.id.sensValue)).getText().toString());
		} catch (NumberFormatException e) {
			return;
		}

		// The sensitivity moves by 1 within 0..3; for example, 3 with plus sends nothing and 2
		// with minus sends 1.
		if ((s == 3 && string.equalsIgnoreCase("plus")) || (s == 0 && string.equalsIgnoreCase("minus")))return;

		if (string.equalsIgnoreCase("plus")) s++;
		else s--;

		int result = s;
		RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[] {parameter}, result);
	}
}
