/*
 * Turns a circular seek bar's percent into a brightness value snapped down to the brightness
 * parameter's step. While dragging it keeps the bar on snapped positions; when the drag ends it
 * sends colour and brightness to the server. All state it reads and writes lives on the
 * ColorPickerFragment.
 */
package cz.dratemex.ihcmarf.devices;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.DeviceCommand;
import cz.dratemex.ihcmarf.model.Parameter;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.view.CircularSeekBar;
import cz.dratemex.ihcmarf.view.OnCircularSeekBarChangeListener;

class BrightnessSeekListener implements OnCircularSeekBarChangeListener {
	final ColorPickerFragment device;
	BrightnessSeekListener(ColorPickerFragment device){
		this.device = device;
	}

	@Override
	public void onStopTrackingTouch(CircularSeekBar rgbSeekBar) {
		// While the automat flag is set nothing is sent; the toast is shown and the fragment's
		// updateViews() is called instead.
		if (device.automatEnabled) {
			Toast.makeText(device.getActivity(),
					device.getActivity().getString(R.string.automat_is_on),
					Toast.LENGTH_SHORT).show();
			device.updateViews();
		} else {
			Parameter brightnessParam = device.device
					.getActionByParam(DeviceCommand.brightness);
			// Scales the progress to the parameter's span, then snaps it down to intStep. With
			// span 255, progress 50 and step 10, round(127.5)=128, then 128-8=120. That becomes
			// brightnessLevel and goes out with the current red, green and blue values.
			double d = Math
					.round((brightnessParam.intMax - brightnessParam.intMin)
							* (device.brightnessSeekBar.getmProgress() / 100.0));
			d -= (d % brightnessParam.intStep);
			device.brightnessLevel = (int) d;
			RequestSender
					.INSTANCE
					.sendDeviceAction(
							device.device.serverId,
							new Parameter[] {
									device.device
											.getActionByParam(DeviceCommand.red),
									device.device
											.getActionByParam(DeviceCommand.green),
									device.device
											.getActionByParam(DeviceCommand.blue),
									device.device
											.getActionByParam(DeviceCommand.brightness) },
							device.redValue, device.greenValue,
							device.blueValue, device.brightnessLevel);
		}
	}

	@Override
	public void onProgressChanged(CircularSeekBar rgbSeekBar, int percent,
			boolean fromUser) {
		device.brightnessThumb = device.brightnessSeekBar.getmThumb();
		if (device.brightnessThumb instanceof GradientDrawable) {
			((GradientDrawable) device.brightnessThumb).setColor(Color.WHITE);
		}
		device.brightnessSeekBar.setmThumb(device.brightnessThumb);

		Parameter brightnessParam = device.device
				.getActionByParam(DeviceCommand.brightness);
		// Same snapping as on release, then turned back into a whole percent so the bar sits on a
		// step: 120 of 255 gives 47.05, truncated to 47. The label still shows the raw percent,
		// not the snapped one.
		double d = Math.round((brightnessParam.intMax - brightnessParam.intMin)
				* (percent / 100.0));
		d -= (d % brightnessParam.intStep);
		int brightnessPercent = (int) ((double) (int) d / (brightnessParam.intMax - brightnessParam.intMin) * 100);
		device.brightnessSeekBar.setmProgress(brightnessPercent);
		device.brightnessValueView.setText(String.valueOf(percent));
	}

	@Override
	public void onStartTrackingTouch(CircularSeekBar rgbSeekBar) {
	}

}
