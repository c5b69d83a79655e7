/*
 * Shows a shutter device in an untitled dialog with a black background. Its up, down, stop,
 * timed-move and automatic-mode buttons send device actions through RequestSender. The Device
 * first comes from the arguments Bundle built by newInstance and is read in onCreate. Between
 * onResume and onPause a DeviceLoader delivers fresh Device objects, and refreshState copies their
 * channels into the state fields and the views. Manual commands are refused with a toast while
 * automatic mode is on, and automatic mode is only toggled for devices in the schedule list read
 * in onCreateView.
 */
package cz.dratemex.ihcmarf.devices;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.model.Channel;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceCommand;
import cz.dratemex.ihcmarf.model.Parameter;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.provider.DeviceLoader;
import cz.dratemex.ihcmarf.provider.DeviceScheduleTable;
import cz.dratemex.ihcmarf.view.NumberPicker;

import java.util.List;

import org.json.JSONObject;

/**
 * Dialog for controlling shutters: roll up, roll down, stop, timed move and automatic mode.
 */
public class ShuttersFragment extends DialogFragment
                                    implements LoaderManager.LoaderCallbacks, View.OnClickListener {
    /**
     * Starts as the argument copy and is replaced by each non-null Device from the loader; every
     * command reads its serverId and actions from here.
     */
    private Device device;
    /**
     * Channel states copied by refreshState; a field keeps its previous value when its channel
     * type is absent from primaryStates.
     */
    private boolean rollUpOn = false;
    private boolean powerOn = false;
    private boolean automatOn = false;
    /**
     * Defaults to 0 until a setTime channel is seen.
     */
    private int seconds;
    private NumberPicker timePicker;
    private ViewFlipper controlFlipper;
    /**
     * Membership is checked with contains(), so it depends on Device's equality to decide whether
     * automatic mode may be toggled.
     */
    private List scheduledDevices;
    /**
     * The data is cast to Device, matching the DeviceLoader made in onCreateLoader; a null result
     * is dropped in setDevice.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        setDevice(loader, (Device) data);
    }

    /**
     * Use this rather than the constructor: onCreate reads the "device" key from the arguments set
     * here.
     */
    public static ShuttersFragment newInstance(Device dev) {

        ShuttersFragment f = new ShuttersFragment();

        // Supply the device as an argument.
        Bundle args = new Bundle();
        args.putSerializable("device", dev);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = (Device) getArguments().getSerializable("device");
        // Normal style and theme 0; getTheme() then returns 0, so the Dialog constructor uses the
        // context's default dialog theme.
        setStyle(0,0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        // Has to be requested before the dialog gets content, which DialogFragment adds later from
        // the view made in onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.BLACK));
        // DialogFragment itself implements OnDismissListener, so dismissing the dialog also runs
        // the fragment's own dismiss handling.
        dialog.setOnDismissListener(this);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_shutters, container, false);
        setupLeftControl(v, R.string.back);
        setupRightControl(v, R.string.next);
        v.findViewById(R.id.stopBtn).setOnClickListener(this);
        v.findViewById(R.id.upBtn).setOnClickListener(this);
        v.findViewById(R.id.downBtn).setOnClickListener(this);
        v.findViewById(R.id.automat).setOnClickListener(this);
        v.findViewById(R.id.setTimeBtn).setOnClickListener(this);
        // Read each time the view is built, so the automatic-mode check reflects the schedule as
        // it was when the dialog opened.
        scheduledDevices = DeviceScheduleTable.loadDevices(Application.getAppContentResolver());

        controlFlipper  = (ViewFlipper) v.findViewById(R.id.viewFlipper);
        timePicker = (NumberPicker) v.findViewById(R.id.numberPickerSetTime);

        // The timer's range comes from the timeAction parameter's intMin and intMax; without that
        // action the picker keeps its own limits.
        Parameter timing = device.getActionByParam(DeviceCommand.timeAction);
        if(timing != null){
            timePicker.setMinSeconds(timing.intMin);
            timePicker.setMaxSeconds(timing.intMax);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the argument device's state at once, before the loader delivers anything.
        refreshState();
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Destroying loader 0 on pause makes each resume start a new load instead of reusing the
        // last result.
        getLoaderManager().destroyLoader(0);
    }

    /**
     * Does nothing when primaryStates is null; channel types other than the four handled are
     * ignored. Example: a rollUp channel with active true selects the raised-shutter image.
     */
    private void refreshState() {
        if(device.primaryStates != null){
            for(Channel channel : device.primaryStates){
                switch (channel.type){
                    case rollUp:
                        rollUpOn = channel.active;
                        break;
                    case on:
                        powerOn = channel.active;
                        break;
                    case automat:
                        automatOn = channel.active;
                        break;
                    case setTime:
                        seconds = channel.intValue;
                        break;
                }
            }
            ((ImageView)getActivity().findViewById(R.id.shuttersState)).setImageResource(rollUpOn ? R.drawable.zaluzie_nahore : R.drawable.zaluzie);
            ((RelativeLayout)getView().findViewById(R.id.automat)).setBackgroundResource(automatOn ? R.drawable.blue_solid_button : R.drawable.blue_button);
            // Moves the picker to the device's current timer value, overwriting any unsent
            // selection.
            timePicker.setSeconds(seconds);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.controlBoxLeft:
                // Back steps to the previous page and shows the next box again; on the first page
                // it closes the host activity.
                if(controlFlipper.getDisplayedChild() > 0){
                    controlFlipper.showPrevious();
                    getView().findViewById(R.id.controlBoxRight).setVisibility(View.VISIBLE);
                }else{
                    getActivity().finish();
                }
                break;
            case R.id.controlBoxRight:
                // ViewFlipper wraps an out-of-range index to 0, so the next box is hidden only
                // when the flipper has a second child.
                controlFlipper.setDisplayedChild(1);
                if(controlFlipper.getDisplayedChild() > 0){
                    getView().findViewById(R.id.controlBoxRight).setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.stopBtn:
                // automatOn is the last state read by refreshState, not a live query of the
                // device.
                if(!automatOn) {
                    Parameter action = device.getActionByParam(DeviceCommand.stop);
                    // Stop carries no value, so JSON null is sent as its argument.
                    RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{action}, JSONObject.NULL);
                }else{
                    Toast.makeText(getActivity(), getActivity().getString(R.string.automat_is_on), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.setTimeBtn:
                if(!automatOn) {
                    Parameter action = device.getActionByParam(DeviceCommand.timeAction);
                    // Sends the picker's seconds, bounded by the limits set in onCreateView.
                    RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{action}, timePicker.getSeconds());
                }else{
                    Toast.makeText(getActivity(), getActivity().getString(R.string.automat_is_on), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.downBtn:
                if(!automatOn) {
                    Parameter action = device.getActionByParam(DeviceCommand.rollDown);
                    RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{action}, JSONObject.NULL);
                }else{
                    Toast.makeText(getActivity(), getActivity().getString(R.string.automat_is_on), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.upBtn:
                if(!automatOn) {
                    Parameter actionUp = device.getActionByParam(DeviceCommand.rollUp);
                    RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{actionUp}, JSONObject.NULL);
                }else{
                    Toast.makeText(getActivity(), getActivity().getString(R.string.automat_is_on), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.automat:
                if(scheduledDevices.contains(device)){
                    Parameter actionAutomat = device.getActionByParam(DeviceCommand.automat);
                    // Sends the opposite of the last known automatic state; automatOn itself
                    // changes only when refreshState reads a newer device.
                    RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{actionAutomat}, !automatOn);
                }else{
                    Toast.makeText(getActivity(), getString(R.string.need_to_add_dev_to_sched), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Watches the device by its server id; the id and args given to initLoader are not used
        // here.
        return new DeviceLoader(getActivity(), device.serverId);
    }

    /**
     * Null results are ignored, so the last known state stays on screen.
     */
    public void setDevice(Loader loader, Device newdev ){
        if(newdev!= null){
            device = newdev;
            refreshState();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Sets the left box's label and back icon and routes its clicks to the controlBoxLeft case of
     * onClick.
     */
    private void setupLeftControl(final View v, final int textId) {
        // Label
        final TextView fontTV = (TextView) v.findViewById(R.id.controlBoxLeftText);
        fontTV.setText(getString(textId));
        // Icon
        ImageView icon = (ImageView) v.findViewById(R.id.controlBoxLeftImage);
        icon.setImageResource(R.drawable.back_btn);
        // Set click listener
        v.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

    /**
     * Same as setupLeftControl for the right box, with the next icon.
     */
    private void setupRightControl(final View v, final int textId) {
        // Label
        final TextView fontTV = (TextView) v.findViewById(R.id.controlBoxRightText);
        fontTV.setText(getString(textId));
        // Icon
        ImageView icon = (ImageView) v.findViewById(R.id.controlBoxRightImage);
        icon.setImageResource(R.drawable.next_btn);
        // Set click listener
        v.findViewById(R.id.controlBoxRight).setOnClickListener(this);
    }
}
