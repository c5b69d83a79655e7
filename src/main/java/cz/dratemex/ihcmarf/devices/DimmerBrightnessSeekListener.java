/*
 * Drag listener for the brightness dial of LightPickerFragment. While the dial moves, it updates
 * the dial, the value label and a white thumb. When the touch ends, it either saves progress times
 * ten into fragment.brightness and sends one brightness action for the device's serverId, or, with
 * automat mode on, shows a toast and lets refreshState restore the dial.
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

class DimmerBrightnessSeekListener implements OnCircularSeekBarChangeListener
{
	final LightPickerFragment fragment;

	DimmerBrightnessSeekListener(LightPickerFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser)
	{
		fragment.brightnessSeekBar.setmProgress(progress);
		// Progress is in steps of 10, so step 4 shows 40.
		fragment.brightnessValueText.setText(String.valueOf(progress * 10));

		// set thumb to white again
		fragment.thumb = fragment.brightnessSeekBar.getmThumb();
		// Only a GradientDrawable thumb is recoloured; any other drawable keeps its colour but is
		// still set back below.
		if (fragment.thumb instanceof GradientDrawable)
		{
			((GradientDrawable) fragment.thumb).setColor(Color.WHITE);
		}
		fragment.brightnessSeekBar.setmThumb(fragment.thumb);
	}

	@Override
	public void onStartTrackingTouch(CircularSeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(CircularSeekBar seekBar)
	{
		if (!fragment.automatOn)
		{
			// Stored before sending so the On and Off buttons see the new level.
			fragment.brightness = (fragment.brightnessSeekBar.getmProgress() * 10);

			Parameter brightness = fragment.device.getActionByParam(DeviceCommand.brightness);
			// One parameter and one value: releasing at step 7 sends 70 with the device's
			// brightness parameter.
			RequestSender.INSTANCE.sendDeviceAction(fragment.device.serverId, new Parameter[] { brightness }, fragment.brightness);
		}
		else
		{
			// In automat mode nothing is sent, and refreshState moves the dial back to the
			// device's reported brightness.
			Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.automat_is_on), Toast.LENGTH_SHORT).show();
			fragment.refreshState();
		}
	}
}
