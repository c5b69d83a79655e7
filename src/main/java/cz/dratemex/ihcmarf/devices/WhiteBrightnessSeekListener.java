/*
 * Drag listener for the brightness bar of WhiteLightFragment. During a drag it snaps the bar to
 * whole steps of the brightness parameter and shows the raw progress in the label. On release it
 * converts the bar position to a stepped brightness and sends it with the fragment's white
 * balance; in automat mode it shows a toast and refreshes from the device instead.
 */
package cz.dratemex.ihcmarf.devices;

import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.Parameter;
import cz.dratemex.ihcmarf.model.DeviceCommand;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.view.CircularSeekBar;
import cz.dratemex.ihcmarf.view.OnCircularSeekBarChangeListener;

class WhiteBrightnessSeekListener implements OnCircularSeekBarChangeListener {
    final WhiteLightFragment whiteLightFragment;

    WhiteBrightnessSeekListener(WhiteLightFragment whiteLightFragment) {
        this.whiteLightFragment = whiteLightFragment;
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
        Parameter action = whiteLightFragment.device.getActionByParam(DeviceCommand.brightness);
        // Snaps progress to the device's step. Example: range 0..255, step 5, progress 37:
        // round(94.35) = 94, 94 - 4 = 90, and (int)(90/255*100) = 35. The bar shows 35 while the
        // label still shows 37.
        double val = Math.round((action.intMax- action.intMin)*(progress/100.0));
        val = val - val%(action.intStep);
        // Maps the stepped value back to a bar percentage; the int casts truncate, which is why 90
        // of 255 lands on 35 rather than 35.3.
        int progressChange = (int)(((int) val/(double) (action.intMax- action.intMin))*100);
        whiteLightFragment.brightnessBar.setmProgress(progressChange);
        whiteLightFragment.brightnessValue.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {
        if(!whiteLightFragment.automatOn) {
            Parameter action = whiteLightFragment.device.getActionByParam(DeviceCommand.brightness);
            // Starts from the snapped bar position, so it can step down again: bar 35 gives
            // round(89.25) = 89 and 89 - 4 = 85, not the 90 seen while dragging.
            double val = Math.round((action.intMax- action.intMin)*(whiteLightFragment.brightnessBar.getmProgress()/100.0));
            val = val - val%(action.intStep);
            whiteLightFragment.brightness = (int) val;
            // Despite its name, this variable holds the brightness parameter, which is why
            // brightness is the first value sent.
            Parameter actionWhiteBalance = whiteLightFragment.device.getActionByParam(DeviceCommand.brightness);
            // Sends the stepped brightness together with white balance as 255 - whiteBalance.
            RequestSender.INSTANCE.sendDeviceAction(whiteLightFragment.device.serverId, new Parameter[]{actionWhiteBalance, whiteLightFragment.device.getActionByParam(DeviceCommand.whiteBalance)}, whiteLightFragment.brightness, 255-whiteLightFragment.whiteBalance);
        }else{
            Toast.makeText(whiteLightFragment.getActivity(), whiteLightFragment.getActivity().getString(R.string.automat_is_on), Toast.LENGTH_SHORT).show();
            // In automatic mode nothing is sent, and the bar is reset from the device state.
            whiteLightFragment.refreshState();
        }
    }
}
