/*
 * Moving the bar updates fragment.whiteBalance and paints the thumb with colorForBrightness of the
 * progress, with no network traffic. Releasing it outside automat mode recomputes both values.
 * Brightness comes from the fragment's brightness bar, scaled into the brightness parameter's
 * range and cut down to its step, and white balance comes from this bar. Both go out in one
 * sendDeviceAction call for the device's serverId.
 */
package cz.dratemex.ihcmarf.devices;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.DeviceCommand;
import cz.dratemex.ihcmarf.model.Parameter;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.view.CircularSeekBar;
import cz.dratemex.ihcmarf.view.OnCircularSeekBarChangeListener;

/**
 * Drag listener for the white-balance bar of WhiteLightFragment. It recolours the thumb while
 * dragging and sends a command only when the touch ends.
 */
class WhiteBalanceSeekListener implements OnCircularSeekBarChangeListener {

    final WhiteLightFragment fragment;

    WhiteBalanceSeekListener(WhiteLightFragment whiteLightFragment) {
        this.fragment = whiteLightFragment;
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
        int col = this.fragment.colorForBrightness(progress);
        // The stored white balance is the bar progress plus 10, so progress 0 stores 10.
        this.fragment.whiteBalance = progress + 10;
        // The thumb is read from the bar, recoloured in place and passed back to the bar at the
        // end.
        this.fragment.whiteThumb = this.fragment.whiteBar.getmThumb();
        // Only these two drawable types can be recoloured; any other thumb keeps its colour.
        if (this.fragment.whiteThumb instanceof ShapeDrawable) {
            ((ShapeDrawable) this.fragment.whiteThumb).getPaint().setColor(col);
        } else if (this.fragment.whiteThumb instanceof GradientDrawable) {
            ((GradientDrawable) this.fragment.whiteThumb).setColor(col);
        }
        this.fragment.whiteBar.setmThumb(this.fragment.whiteThumb);
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {
        // While automat is on, nothing is sent, and the state is refreshed so the bars show
        // current values again.
        if (this.fragment.automatOn) {
            // The literal 0 is the value of Toast.LENGTH_SHORT.
            Toast.makeText(this.fragment.getActivity(), this.fragment.getActivity().getString(R.string.automat_is_on), 0).show();
            this.fragment.refreshState();
            return;
        }
        // Taken again from the bar's final progress, with the same plus-10 offset as during the
        // drag.
        this.fragment.whiteBalance = this.fragment.whiteBar.getmProgress() + 10;
        // Only the range and step of this parameter are read here; they scale the brightness bar,
        // not this bar.
        Parameter param = this.fragment.device.getActionByParam(DeviceCommand.brightness);
        // With intMin 0, intMax 100, progress 37 and intStep 5, this gives round(37) = 37, then 37
        // - 2 = 35. An intStep of 0 gives a NaN remainder, and the int cast turns that into 0.
        double brightness = Math.round(((double) (param.intMax - param.intMin)) * (((double) this.fragment.brightnessBar.getmProgress()) / 100.0d));
        // The result counts up from 0 within the range's width and intMin is not added back, so
        // intMin 10, intMax 110 and progress 50 give 50.
        this.fragment.brightness = (int) (brightness - brightness % param.intStep);
        // The values follow the order of the parameter array. White balance is sent as 255 minus
        // the stored value, so progress 45 is stored as 55 and sent as 200.
        RequestSender.INSTANCE.sendDeviceAction(this.fragment.device.serverId, new Parameter[]{this.fragment.device.getActionByParam(DeviceCommand.brightness), this.fragment.device.getActionByParam(DeviceCommand.whiteBalance)}, Integer.valueOf(this.fragment.brightness), Integer.valueOf(255 - this.fragment.whiteBalance));
    }
}
