/*
 * Watches a small circular seek bar in a device row and turns a finished drag into a device
 * command. While the thumb is tracked, paging of the RoomMainActivity pager is switched off so the
 * drag is not read as a swipe, and it is switched back on at release. On release the command
 * depends on Device.detectKind: RGB devices send red, green, blue and brightness, white devices
 * send brightness and white balance, and any other device sends brightness alone.
 */
package cz.dratemex.ihcmarf.view;

import android.util.Log;

import cz.dratemex.ihcmarf.activity.RoomMainActivity;
import cz.dratemex.ihcmarf.model.ChannelType;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceCategory;
import cz.dratemex.ihcmarf.model.DeviceCommand;
import cz.dratemex.ihcmarf.model.Parameter;
import cz.dratemex.ihcmarf.network.RequestSender;

class SeekBarTrackingListener implements OnCircularSeekBarSmallChangeListener
{
	final DeviceCursorAdapter owner;
	final CircularSeekBarSmall seekBar;
	final Device device;

	SeekBarTrackingListener(DeviceCursorAdapter widget, CircularSeekBarSmall seekBar2, Device device2)
	{
		owner = widget;
		seekBar = seekBar2;
		device = device2;
	}

	public void onProgressChanged(CircularSeekBarSmall circularseekbarsmall, int progress, boolean fromUser)
	{
		// Mirrors each progress change into the bar's mProgress, which onStopTrackingTouch reads
		// as the value to send.
		seekBar.setmProgress(progress);
	}

	public void onStartTrackingTouch(CircularSeekBarSmall circularseekbarsmall)
	{
		// owner.activity must be a RoomMainActivity, or the cast on the next line throws.
		Log.d("TRACK", "START");
		((RoomMainActivity) owner.activity).pager.setPagingEnabled(false);
	}

	public void onStopTrackingTouch(CircularSeekBarSmall circularseekbarsmall)
	{
		Log.d("TRACK", "STOP");
		((RoomMainActivity) owner.activity).pager.setPagingEnabled(true);

		if(Device.detectKind(device).equals(DeviceCategory.rgb))
		{
			Parameter brightnessActionParameter = device.getActionByParam(DeviceCommand.brightness);
			double brightnessLevel = Math.round((double)(brightnessActionParameter.intMax - brightnessActionParameter.intMin) * ((double)seekBar.getmProgress() / 100));
			int value = seekBar.getmProgress();
			seekBar.setProgress(value);
			// The current red, green and blue states are sent along with the new brightness; the
			// values follow the parameter array order: red, green, blue, brightness.
			int r = device.getState(ChannelType.red).intValue;
			int g = device.getState(ChannelType.green).intValue;
			int b = device.getState(ChannelType.blue).intValue;
			RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[] {

			device.getActionByParam(DeviceCommand.red), device.getActionByParam(DeviceCommand.green), device.getActionByParam(DeviceCommand.blue), device.getActionByParam(DeviceCommand.brightness),

			},r,g,b,value);
		}
		else if(Device.detectKind(device).equals(DeviceCategory.white))
		{
			Parameter brightnessActionParameter = device.getActionByParam(DeviceCommand.brightness);
			double brightnessLevel = Math.round((double)(brightnessActionParameter.intMax - brightnessActionParameter.intMin) * ((double)seekBar.getmProgress() / 100));
			int value = seekBar.getmProgress();
			seekBar.setProgress(value);
			// White balance is parsed from rawValue of its state; a non-numeric rawValue throws
			// NumberFormatException and nothing is sent.
			int bal = Integer.parseInt(device.getState(ChannelType.whiteBalance).rawValue);
			// Brightness comes before white balance, matching the order of value and bal.
			RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[] {

			device.getActionByParam(DeviceCommand.brightness), device.getActionByParam(DeviceCommand.whiteBalance),},value,bal);
		}
		else
		{
			// Any other kind sends the raw progress as its single brightness value.
			int intensity = seekBar.getmProgress();
			RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[] { device.getActionByParam(DeviceCommand.brightness), }, intensity);
		}
	}

}
