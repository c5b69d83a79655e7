/*
 * Dialog fragment for controlling a bool-category device in its automatic mode, showing delayed-on
 * and delayed-off timers and an automat button. On resume it fills the controls from the device it
 * was given and starts loader 0, a DeviceLoader for the device's server id. Each loaded device
 * replaces the current one and refreshes the controls, and the loader is destroyed on pause.
 * Buttons send commands through RequestSender. Timed commands are refused while automat is on, and
 * automat can only be toggled for devices found in the stored schedules.
 */
package cz.dratemex.ihcmarf.devices;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class BoolDeviceFragment extends android.support.v4.app.DialogFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {

    private Device device;
    private NumberPicker delayedOnPicker;
    private NumberPicker delayedOffPicker;
    /**
     * Mirrors the device's automat channel as read in updateUi; while true, the timed buttons only
     * show a toast.
     */
    private boolean automatOn = false;
    /**
     * Raw list loaded once per view creation, used only for the membership check on the automat
     * button.
     */
    private List schedules;

    public static BoolDeviceFragment newInstance(Device device) {

        BoolDeviceFragment f = new BoolDeviceFragment();
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        f.setArguments(args);
        return f;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument device is the starting state; onDeviceChanged replaces it with each loaded
        // version.
        device = (Device) getArguments().getSerializable("device");
        // Style 0 is STYLE_NORMAL, and theme 0 lets DialogFragment pick its default theme, which
        // getTheme then returns below.
        setStyle(0, 0);
    }

    @Override public Dialog onCreateDialog(Bundle savedState) {
        final Dialog dialog = new Dialog(getActivity(), getTheme());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.BLACK));
        // The fragment is its own dismiss listener, since DialogFragment implements
        // DialogInterface.OnDismissListener.
        dialog.setOnDismissListener(this);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bool, container, false);
        setupControlBox(v, R.string.back);
        delayedOffPicker = (NumberPicker) v.findViewById(R.id.numberPickerTimedOff);
        delayedOnPicker = (NumberPicker) v.findViewById(R.id.numberPickerTimedOn);
        v.findViewById(R.id.setTimedOff).setOnClickListener(this);
        v.findViewById(R.id.setTimedOn).setOnClickListener(this);
        v.findViewById(R.id.automat).setOnClickListener(this);

        // Only the timer and automat controls are shown; the plain on/off layout stays hidden.
        v.findViewById(R.id.onOffLayout).setVisibility(View.GONE);
        v.findViewById(R.id.automatLayout).setVisibility(View.VISIBLE);
        schedules = DeviceScheduleTable.loadDevices(Application.getAppContentResolver());

        return v;
    }

    @Override public void onResume() {
        super.onResume();
        updateUi();
        // updateUi first draws from the argument device, then loader 0 delivers fresh data;
        // onPause destroys the same id, so updates stop while paused.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override public void onPause() {
        super.onPause();
        getLoaderManager().destroyLoader(0);
    }

    /**
     * Does nothing when primaryStates is null. Otherwise the automat channel sets automatOn, and
     * unknown-type channels are matched by label text and their raw value is parsed as seconds;
     * for example, rawValue "30" on a "delayed off" channel sets that picker to 30 seconds. Picker
     * limits come from the matching "set time" actions.
     */
    private void updateUi() {
        if (device.primaryStates != null) {
            for (Channel ch : device.primaryStates) {
                switch (ch.type) {
                    case automat:
                        automatOn = ch.active;
                        break;
                    case unknown:
                        if (ch.label.contains("delayed off")) {
                            delayedOffPicker.setSeconds(Integer.valueOf(ch.rawValue));
                        }
                        if (ch.label.contains("delayed on")) {
                            delayedOnPicker.setSeconds(Integer.valueOf(ch.rawValue));
                        }
                        break;
                }
            }
            delayedOffPicker.setMaxSeconds(
                    device.getActionByName("delayed off: set time").intMax);
            delayedOffPicker.setMinSeconds(
                    device.getActionByName("delayed off: set time").intMin);
            delayedOnPicker.setMaxSeconds(
                    device.getActionByName("delayed on: set time").intMax);
            delayedOnPicker.setMinSeconds(
                    device.getActionByName("delayed on: set time").intMin);
            Button automat = ((Button) getView().findViewById(R.id.automat));
            // A solid button background marks automat as on.
            automat.setBackgroundResource(
                    automatOn ? R.drawable.blue_solid_button : R.drawable.blue_button);
        }

    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.controlBoxLeft:
                getActivity().finish();
                break;
            case R.id.setTimedOff:
                if (automatOn) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.automat_is_on), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Sends two requests in order: the set-time action with the picker's seconds,
                    // then the "delayed off" action itself with JSON null as its value. For
                    // example, 45 on the picker sends 45, then the trigger.
                    Parameter delayedOffAction =
                            device.getActionByName("delayed off: set time");
                    final int seconds = delayedOffPicker.getSeconds();
                    RequestSender.INSTANCE.sendDeviceAction(device.serverId,
                            new Parameter[] { delayedOffAction },
                            seconds);
                    RequestSender.INSTANCE.sendDeviceAction(device.serverId,
                            new Parameter[] { device.getActionByName("delayed off") },
                            JSONObject.NULL);
                }
                break;
            case R.id.setTimedOn:
                if (automatOn) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.automat_is_on), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Same two-step order as the delayed-off branch, using the "delayed on"
                    // actions.
                    Parameter delayedOnAction =
                            device.getActionByName("delayed on: set time");
                    final int seconds = delayedOnPicker.getSeconds();
                    RequestSender.INSTANCE.sendDeviceAction(device.serverId,
                            new Parameter[] { delayedOnAction },
                            seconds);
                    RequestSender.INSTANCE.sendDeviceAction(device.serverId,
                            new Parameter[] { device.getActionByName("delayed on") },
                            JSONObject.NULL);
                }
                break;
            case R.id.automat:
                // Membership uses List.contains, so it depends on how Device compares with the
                // stored schedule entries.
                if (schedules.contains(device)) {

                    Parameter automat =
                            device.getActionByParam(DeviceCommand.automat);
                    RequestSender.INSTANCE.sendDeviceAction(device.serverId,
                            new Parameter[] { automat }, automatOn ? false : true);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.need_to_add_dev_to_sched), Toast.LENGTH_LONG)
                            .show();
                }
                break;

        }
    }

    /**
     * The loader watches the device by server id, so onCreateLoader must not run before onCreate
     * has set device.
     */
    @Override public Loader onCreateLoader(int id, Bundle args) {
        return new DeviceLoader(getActivity(),
                device.serverId);
    }

    @Override public void onLoadFinished(Loader loader, Object data) {
        // The raw callback casts the loaded data to Device before passing it on.
        onDeviceChanged((Loader) loader, (Device) data);
    }

    @Override public void onLoaderReset(Loader loader) {

    }

    public void onDeviceChanged(Loader loader, Device data) {

        // A null result is ignored, so the last known device and controls stay in place.
        if (data != null) {
            device = data;
            updateUi();
        }

    }

    /**
     * The first parameter is the view root. It gets the given label text and a back image, and
     * this fragment handles its click, which finishes the hosting activity.
     */
    private void setupControlBox(View onClickListener, int rightText) {
        ((TextView) onClickListener.findViewById(R.id.controlBoxLeftText))
                .setText(getString(rightText));
        ((ImageView) onClickListener.findViewById(R.id.controlBoxLeftImage))
                .setImageResource(R.drawable.back_btn);
        onClickListener.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }
}
