/*
 * Links the valve fragment's circular seek bar to the device's requested temperature. During a
 * drag it shows progress times realStep, and on release it sends that value as a device action.
 * Both callbacks read the requested-temperature parameter from the fragment's current device.
 */
package cz.dratemex.ihcmarf.heating;

import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.DeviceCommand;
import cz.dratemex.ihcmarf.model.Parameter;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.view.CircularSeekBar;
import cz.dratemex.ihcmarf.view.OnCircularSeekBarChangeListener;

class ValveSeekListener implements OnCircularSeekBarChangeListener {
	final ValveDialogFragment fragment;

	ValveSeekListener(ValveDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onProgressChanged(CircularSeekBar seekBar, int progress,
			boolean isFromUser) {

		try {
			Parameter action = fragment.device.getActionByParam(DeviceCommand.requestedTemperatue);
			double range = (int)(action.realMax - action.realMin);
			double percent = range * ((double)progress / 100d);
			percent = Math.round(percent);
			// For example, progress 43 with a realStep of 0.5 shows 21.5.
			double value = progress * action.realStep;
			fragment.seekBar.setmProgress(progress);
			((TextView)fragment.getView().findViewById(R.id.tempValue)).setText(String.valueOf(value));
		} catch (Exception e) {
			// Any exception, such as a missing parameter or a fragment without a view, is printed
			// and the drag goes on.
			e.printStackTrace();
		}
	}

	@Override
	public void onStartTrackingTouch(CircularSeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(CircularSeekBar seekBar) {
		Parameter action = fragment.device.getActionByParam(DeviceCommand.requestedTemperatue);
		// Without a requested-temperature parameter, no request is sent.
		if (action == null) {
			return;
		}
		double range = (int)(action.realMax - action.realMin);
		double percent = range * ((double)seekBar.getmProgress() / 100d);
		percent = Math.round(percent);
		double value = seekBar.getmProgress() * action.realStep;

		// The request is sent only on release, so one drag produces one request, using the same
		// value that was displayed during the drag.
		RequestSender.INSTANCE.sendDeviceAction(fragment.device.serverId, new Parameter[]{action}, value);
	}
}
