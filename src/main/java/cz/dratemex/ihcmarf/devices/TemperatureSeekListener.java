/*
 * Drives the temperature fragment's circular seek bar using that fragment's device, schedule and
 * tempSeekBar fields. While the bar moves, the shown value is a base temperature plus a correction
 * of progress * 0.5 - 5.0, with the base picked by the device's mode. On release, only the
 * correction is sent to the device's correction action.
 */
package cz.dratemex.ihcmarf.devices;

import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.ChannelType;
import cz.dratemex.ihcmarf.model.DeviceCommand;
import cz.dratemex.ihcmarf.model.Parameter;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.view.CircularSeekBar;
import cz.dratemex.ihcmarf.view.OnCircularSeekBarChangeListener;

class TemperatureSeekListener implements OnCircularSeekBarChangeListener
{
	final TemperatureFragment fragment;

	TemperatureSeekListener(TemperatureFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser)
	{
		try
		{
			double tempMin = 0;
			// Modes 1 to 4 pick temperaturePoints[0] to [3] as the base. Any other mode leaves the base
			// at 0, so the text then shows only the correction.
			switch (fragment.device.getState(ChannelType.mode).intValue)
			{
				case 1:
					tempMin = fragment.schedule.temperaturePoints[0].x;
					break;
				
				case 2:
					tempMin = fragment.schedule.temperaturePoints[1].x;
					break;
				
				case 3:
					tempMin = fragment.schedule.temperaturePoints[2].x;
					break;
				
				case 4:
					tempMin = fragment.schedule.temperaturePoints[3].x;
					break;
				
				default:
					break;
			}
			
			// Stores the progress on the fragment's bar, which onStopTrackingTouch reads back with
			// getmProgress.
			fragment.tempSeekBar.setmProgress(progress);

			TextView tv = (TextView) fragment.getView().findViewById(R.id.tempValue);
			// correction ranges from -5.0 in steps of 0.5
			double val = tempMin + (progress * 0.5 - 5.0);
			// Example: mode 2 with temperaturePoints[1].x of 21 and progress 12 gives 21 + 1.0 =
			// 22.0. Any exception, such as a missing mode state, is printed and the text stays
			// unchanged.
			tv.setText(String.valueOf(val));

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onStartTrackingTouch(CircularSeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(CircularSeekBar seekBar)
	{
		// Not wrapped in a try, and sends no base temperature: progress 4 sends -3.0.
		Parameter correction = fragment.device.getActionByParam(DeviceCommand.correction);
		// calculate value
		double correct = fragment.tempSeekBar.getmProgress() * 0.5 - 5.0;
		RequestSender.INSTANCE.sendDeviceAction(fragment.device.serverId, new Parameter[] { correction }, correct);
	}
}
