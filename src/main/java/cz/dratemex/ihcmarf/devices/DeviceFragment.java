/*
 * Controls a device with on/off, a set temperature, four mode buttons and four fan-speed buttons,
 * and shows its set and actual temperatures. Each click sends one action through RequestSender and
 * then starts RequestService for the device's URL; PollingTask starts the same request every 5 s
 * while the fragment is resumed. Loader 0, a DeviceLoader for the device's serverId, hands updated
 * devices to onLoadFinished, which replaces the device and calls updateViews to refresh labels and
 * button backgrounds. onCreateView must run before onResume, since onResume reschedules the poll
 * on the handler created there.
 */
package cz.dratemex.ihcmarf.devices;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.Channel;
import cz.dratemex.ihcmarf.model.ChannelType;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.Parameter;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.network.RequestType;
import cz.dratemex.ihcmarf.provider.DeviceLoader;

public class DeviceFragment extends Fragment implements LoaderManager.LoaderCallbacks<Device>, View.OnClickListener {

    private Device device;
    private Button turnOnOffButton;
    private TextView actualTemperatureView;
    private ImageView heatUpButton;
    private ImageView heatDownButton;
    private TextView nameView;
    private TextView statusView;
    /**
     * Created in onCreateView on the UI thread's looper; PollingTask reposts itself on it.
     */
    Handler handler;

    private LinearLayout heatModeButton;
    private LinearLayout climmModeButton;
    private LinearLayout autoModeButton;
    private LinearLayout servisModeButton;
    private TextView setTemperatureView;
    /**
     * The single pending poll; onResume and onPause remove it by this reference.
     */
    private Runnable pollTask;

    private LinearLayout lowSpeedButton;
    private LinearLayout normalSpeedButton;
    private LinearLayout highSpeedButton;
    private LinearLayout autoSpeedButton;

    /**
     * Mode channel value: 1 to 4 highlight the heat, climm, auto and servis buttons in that order.
     */
    private int mode;
    /**
     * On-channel state; the on/off button sends its negation, toggling the device.
     */
    private boolean on;
    /**
     * Set temperature read at click time; the up and down buttons keep it within 16 to 32.
     */
    private double targetTemperature;

    private int fanSpeed;
    /**
     * Built in onResume and used by onClick to request a refresh after each action.
     */
    private String deviceUrl;

    /**
     * The device travels in the arguments under the key "device", which onCreate(Bundle) reads back, so
     * both keys must stay equal.
     */
    public static DeviceFragment newInstance(final Device device) {
        final DeviceFragment fragment = new DeviceFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = (Device) getArguments().getSerializable("device");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.item_climm_child, container, false);

        nameView = (TextView) view.findViewById(R.id.deviceName);
        statusView = (TextView) view.findViewById(R.id.statusDevice);
        actualTemperatureView = (TextView) view.findViewById(R.id.climmHeatActual);
        setTemperatureView  = (TextView) view.findViewById(R.id.climmHeatSet);
        turnOnOffButton = (Button) view.findViewById(R.id.turnOnOff);
        heatUpButton = (ImageView) view.findViewById(R.id.heatClimmUp);
        heatDownButton  = (ImageView) view.findViewById(R.id.heatClimmDown);

        heatModeButton  = (LinearLayout) view.findViewById(R.id.climModeHeatBtn);
        climmModeButton  = (LinearLayout) view.findViewById(R.id.climModeClimmBtn);
        autoModeButton  = (LinearLayout) view.findViewById(R.id.climModeAutoBtn);
        servisModeButton  = (LinearLayout) view.findViewById(R.id.climModeServisBtn);

        lowSpeedButton  = (LinearLayout) view.findViewById(R.id.climSettLowBtn);
        normalSpeedButton  = (LinearLayout) view.findViewById(R.id.climSettNormalBtn);
        highSpeedButton  = (LinearLayout) view.findViewById(R.id.climSettHighBtn);
        autoSpeedButton = (LinearLayout) view.findViewById(R.id.climSettAutoBtn);

        // All eleven buttons route to onClick, which tells them apart by view id.
        turnOnOffButton.setOnClickListener(this);
        heatUpButton.setOnClickListener(this);
        heatDownButton.setOnClickListener(this);

        heatModeButton.setOnClickListener(this);
        climmModeButton.setOnClickListener(this);
        autoModeButton.setOnClickListener(this);
        servisModeButton.setOnClickListener(this);

        lowSpeedButton.setOnClickListener(this);
        normalSpeedButton.setOnClickListener(this);
        highSpeedButton.setOnClickListener(this);
        autoSpeedButton.setOnClickListener(this);

        handler = new Handler();
        // The first poll runs 5 s after the view is created and then repeats every 5 s. onPause()
        // removes it and onResume() schedules it again.
        final String url = "http://" + device.key + "/api/devices/" + device.serverId;
        pollTask = new PollingTask(this, url);
        handler.postDelayed(pollTask, 5000);

        return view;
    }

    private void updateViews() {

        // Nothing is refreshed while primaryStates is null; channels absent from the list keep
        // their previous field values.
        if (device.primaryStates != null) {
            for (final Channel channel : device.primaryStates) {

                switch (channel.type) {
                    case on:
                        on = channel.active;
                        break;

                    case speedFan:
                        fanSpeed = channel.intValue;
                        break;

                    case mode:
                        mode = channel.intValue;
                        break;

                }
            }

            // At most one mode button is solid; a mode outside 1 to 4, such as 0, leaves all four
            // with the border background.
            if (mode == 1) {
                heatModeButton.setBackgroundResource(R.drawable.blue_solid_button);
            } else {
                heatModeButton.setBackgroundResource(R.drawable.blue_border_button);
            }

            if (mode == 2) {
                climmModeButton.setBackgroundResource(R.drawable.blue_solid_button);
            } else {
                climmModeButton.setBackgroundResource(R.drawable.blue_border_button);
            }

            if (mode == 3) {
                autoModeButton.setBackgroundResource(R.drawable.blue_solid_button);
            } else {
                autoModeButton.setBackgroundResource(R.drawable.blue_border_button);
            }

            if (mode == 4) {
                servisModeButton.setBackgroundResource(R.drawable.blue_solid_button);
            } else {
                servisModeButton.setBackgroundResource(R.drawable.blue_border_button);
            }

            // OFF in red is the default, replaced by ON in green only when the on channel is
            // active.
            statusView.setText("OFF");
            statusView.setTextColor(Color.RED);

            turnOnOffButton.setText("Turn ON");
            if (on) {
                statusView.setText("ON");
                statusView.setTextColor(Color.GREEN);
                turnOnOffButton.setText("Turn OFF");
            }

            nameView.setText(device.label);

            try {
                // Rounds to whole degrees, so a raw "21.5" shows "22°C". If the state or its raw
                // value is null or not a number, 0°C is shown.
                setTemperatureView.setText(String.valueOf(Math.round(Double.parseDouble(device.getState(ChannelType.set_temperature).rawValue))) + "°C");
                // Parsed again for the tint check; 16 and 32 are the limits enforced in onClick,
                // so a value at either limit is tinted.
                final double temperature = Double.valueOf(String.valueOf(device.getState(ChannelType.set_temperature).rawValue));

                if (temperature == 16 || temperature == 32) {
                    setTemperatureView.setTextColor(Color.rgb(0, 192, 243));
                } else {
                    setTemperatureView.setTextColor(Color.WHITE);
                }

            } catch (NullPointerException | NumberFormatException e) {
                setTemperatureView.setText("0°C");
            }
            try {
                // Same rounding and 0°C fallback for the measured temperature.
                actualTemperatureView.setText(String.valueOf(Math.round(Double.parseDouble(device.getState(ChannelType.get_temperature).rawValue))) + "°C");
            } catch (NullPointerException | NumberFormatException e) {
                actualTemperatureView.setText("0°C");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loader 0 runs only between here and onPause, which destroys it.
        getLoaderManager().initLoader(0, null, this);
        deviceUrl = "http://" + device.key + "/api/devices/" + device.serverId;
        // Removing first keeps a single pending poll: the one posted in onCreateView is dropped
        // and replaced, so the first poll after a resume also waits 5 s.
        handler.removeCallbacks(pollTask);
        handler.postDelayed(pollTask, 5000);
    }

    @Override
    public void onPause() {
        super.onPause();
        getLoaderManager().destroyLoader(0);
        // Stops polling; because PollingTask reposts itself, removing the pending post ends the
        // chain.
        handler.removeCallbacks(pollTask);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.turnOnOff:
                Parameter on = device.getActionByName("on");
                // Sends the negation of the last known on state, so each press toggles it.
                RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{on}, !this.on);
                break;

            // Change set temperature
            case R.id.heatClimmUp:
                try {
                    // If the set temperature state is missing or not a number, break leaves the
                    // switch without sending, but the refresh request below still starts.
                    targetTemperature = Double.valueOf(String.valueOf(device.getState(ChannelType.set_temperature).rawValue));
                } catch (NullPointerException e) {
                    break;
                } catch (NumberFormatException e) {
                    break;
                }
                // Up is blocked only at exactly 32; e.g. 31 sends 32, and a further press sends
                // nothing.
                if (targetTemperature != 32) {
                    RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{device.getActionByName("set temperature")}, targetTemperature + 1);
                }
                break;

            case R.id.heatClimmDown:
                try {
                    targetTemperature = Double.valueOf(String.valueOf(device.getState(ChannelType.set_temperature).rawValue));
                } catch (NullPointerException e) {
                    break;
                } catch (NumberFormatException e) {
                    break;
                }
                // Down mirrors up with the lower limit 16: 17 sends 16, then stops.
                if (targetTemperature != 16) {
                    RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{device.getActionByName("set temperature")}, targetTemperature - 1);
                }
                break;

            // Change mode

            case R.id.climModeHeatBtn:
                // Mode actions send 1 for heat, 2 for climm, 3 for auto and 4 for servis, the same
                // values updateViews highlights.
                Parameter modeParameter = device.getActionByName("mode");
                RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{modeParameter}, 1);
                break;

            case R.id.climModeClimmBtn:
                Parameter modeClimm = device.getActionByName("mode");
                RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{modeClimm}, 2);
                break;

            case R.id.climModeAutoBtn:
                Parameter modeAuto = device.getActionByName("mode");
                RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{modeAuto}, 3);

                break;

            case R.id.climModeServisBtn:
                Parameter modeService = device.getActionByName("mode");
                RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{modeService}, 4);

                break;

            // Change fan speed

            case R.id.climSettLowBtn:
                // Fan-speed actions send 1 for low, 2 normal, 3 high and 4 auto.
                Parameter fanSpeedLow = device.getActionByName("speed fan");
                RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{fanSpeedLow}, 1);
                break;


            case R.id.climSettNormalBtn:
                Parameter fanSpeedNormal = device.getActionByName("speed fan");
                RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{fanSpeedNormal}, 2);

                break;


            case R.id.climSettHighBtn:
                Parameter fanSpeedHigh = device.getActionByName("speed fan");
                RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{fanSpeedHigh}, 3);

                break;

            case R.id.climSettAutoBtn:
                Parameter fanSpeedAuto = device.getActionByName("speed fan");
                RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{fanSpeedAuto}, 4);

                break;
        }

        // Runs after every click, including ones that sent nothing, starting a device request on
        // RequestService for deviceUrl.
        getActivity().startService(new Intent(getActivity(), RequestService.class).putExtra("requestType", RequestType.device).putExtra("url",
                deviceUrl));
    }

    @Override
    public Loader<Device> onCreateLoader(int id, Bundle args) {
        // Loads the device by serverId; results come back through onLoadFinished.
        return new DeviceLoader(getActivity(), device.serverId);
    }

    @Override
    public void onLoadFinished(Loader<Device> loader, Device device) {
        // Null results are ignored, keeping the previous device and views.
        if (device != null) {
            this.device = device;
            updateViews();
        }
    }

    @Override
    public void onLoaderReset(Loader<Device> loader) {

    }

}
