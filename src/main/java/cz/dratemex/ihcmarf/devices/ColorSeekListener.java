/*
 * Picks a colour from a hue seek bar. Each progress change converts the position to a colour,
 * stores it as the fragment's thumbColor and paints the thumb with it. On release the stored
 * colour is split into red, green and blue and sent with the brightness parameter to the server.
 */
package cz.dratemex.ihcmarf.devices;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.DeviceCommand;
import cz.dratemex.ihcmarf.model.Parameter;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.view.CircularSeekBar;
import cz.dratemex.ihcmarf.view.OnCircularSeekBarChangeListener;

class ColorSeekListener implements OnCircularSeekBarChangeListener {
	final ColorPickerFragment device;
	ColorSeekListener(ColorPickerFragment device){
		this.device = device;
	}

	@Override
	public void onProgressChanged(CircularSeekBar seekBar, int progress,
			boolean fromUser) {
		// onStopTrackingTouch reads thumbColor, so the last progress change before release decides
		// the colour that is sent.
		device.thumbColor = device.hueIndexToColor(progress);
		device.rgbThumb = device.rgbSeekBar.getmThumb();
		// Only ShapeDrawable and GradientDrawable thumbs are recoloured; any other drawable is set
		// back unchanged.
		if (device.rgbThumb instanceof ShapeDrawable) {
			((ShapeDrawable) device.rgbThumb).getPaint().setColor(
					device.thumbColor);
		} else if (device.rgbThumb instanceof GradientDrawable) {
			((GradientDrawable) device.rgbThumb).setColor(device.thumbColor);
		}
		device.rgbSeekBar.setmThumb(device.rgbThumb);
	}

	@Override
	public void onStartTrackingTouch(CircularSeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(CircularSeekBar seekBar) {
		if (device.automatEnabled) {
			Toast.makeText(device.getActivity(),
					device.getActivity().getString(R.string.automat_is_on),
					Toast.LENGTH_SHORT).show();
			device.updateViews();
		} else {
			// Each component is 0 to 255, taken from the packed ARGB int; alpha is not sent.
			device.redValue = Color.red(device.thumbColor);
			device.blueValue = Color.blue(device.thumbColor);
			device.greenValue = Color.green(device.thumbColor);
			Parameter brightnessParam = device.device
					.getActionByParam(DeviceCommand.brightness);
			// brightnessLevel is taken as hundredths of the brightness span and snapped down to
			// intStep, the same arithmetic BrightnessSeekListener applies to the bar's progress.
			// With span 100, level 37 and step 5, this gives 37, then 35.
			double d = Math.round((brightnessParam.intMax - brightnessParam.intMin) * (device.brightnessLevel / 100.0));
			d -= (d % brightnessParam.intStep);
			int brightnessValue = (int) d;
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
							device.blueValue, brightnessValue);
		}
	}

}
