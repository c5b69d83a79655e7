/*
 * Shows and drives one gate device. The device passed in the arguments gives the server id, and a
 * loader keyed by that id delivers device snapshots while the fragment is resumed. Each snapshot's
 * primary state channels are copied into fields and drawn as door icons, a direction line with an
 * appended sensor note, and the device label. Each tap on an icon or button looks up one gate
 * command parameter on the current device and sends it; the back box finishes the activity.
 */
package cz.dratemex.ihcmarf.devices;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.Channel;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceCommand;
import cz.dratemex.ihcmarf.model.Parameter;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.provider.DeviceLoader;

import org.json.JSONObject;

public class GateFragment extends Fragment implements LoaderManager.LoaderCallbacks<Device>, View.OnClickListener {

    /**
     * Starts as the argument copy and is replaced by each non-null loader result, so commands use
     * the parameters of the latest snapshot.
     */
    private Device device;

    private TextView directionText;

    /**
     * direction and sensorState keep their last seen value when a later snapshot lacks that
     * channel.
     */
    private String direction;
    private String sensorState;
    /**
     * Values 1 to 4 select the open, interpositionOpen, interpositionClose or close icon. It stays
     * 0 until a doors channel arrives, and 0 leaves every icon off.
     */
    private int doorState;

    private View rootView;

    /**
     * The device goes into the arguments under "device"; onCreate(Bundle) reads it back with the same
     * key.
     */
    public static GateFragment newInstance(final Device device) {
        final GateFragment ret = new GateFragment();
        final Bundle args = new Bundle();
        args.putSerializable("device", device);
        ret.setArguments(args);
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = (Device) getArguments().getSerializable("device");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept because refreshView and the icon methods look views up in it on every
        // update.
        rootView = inflater.inflate(R.layout.fragment_gate_lomax, container, false);
        directionText = (TextView) rootView.findViewById(R.id.stateDirection);

        rootView.findViewById(R.id.stop).setOnClickListener(this);
        rootView.findViewById(R.id.open).setOnClickListener(this);
        // open and openBtn share one onClick branch and so send the same command, as do close and
        // closeBtn.
        rootView.findViewById(R.id.openBtn).setOnClickListener(this);
        rootView.findViewById(R.id.close).setOnClickListener(this);
        rootView.findViewById(R.id.closeBtn).setOnClickListener(this);
        rootView.findViewById(R.id.interpositionOpen).setOnClickListener(this);
        rootView.findViewById(R.id.interpositionClose).setOnClickListener(this);

        setupControlBox(rootView, R.string.back);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Loader id 0 here must match the id in onPause(), or the loader started here is not the one
        // destroyed there.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getLoaderManager().destroyLoader(0);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Uses the serverId of whatever device the field holds when the loader is created, which
        // after a load is the latest snapshot.
        return new DeviceLoader(getActivity(), device.serverId);
    }

    @Override
    public void onLoadFinished(Loader<Device> loader, Device data) {
        // A null result keeps the previous device and leaves the screen as it was.
        if (data != null) {
            device = data;
            refreshView();
        }
    }

    @Override
    public void onLoaderReset(Loader<Device> loader) {

    }

    private void refreshView() {

        //first iterate through states
        if (device.primaryStates != null) {
            // Channels of other types are ignored, and when two channels share a type the later
            // one wins. The device label is set only when primaryStates is non-null.
            for (Channel channel : device.primaryStates) {
                switch (channel.type) {
                    case direction:
                        direction = channel.rawValue;
                        break;
                    case doors:
                        doorState = channel.intValue;
                        break;
                    case sensor:
                        sensorState = channel.rawValue;
                        break;
                }
            }
            // updateDirectionText must run before updateSensorText, which appends to the text the
            // direction step has just set; in the other order the sensor note would be
            // overwritten.
            updateDoorIcons();
            updateDirectionText();
            updateSensorText();
            ((TextView) rootView.findViewById(R.id.deviceName)).setText(device.label);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // controlBoxLeft gets this listener in setupControlBox; a tap on it closes the whole
            // activity.
            case R.id.controlBoxLeft:
                getActivity().finish();
                break;
            case R.id.openBtn:
            case R.id.open: {
                Parameter para = device.getActionByParam(DeviceCommand.gateOpen);
                // A device without this command yields null, and the tap sends nothing; every
                // command branch below has the same guard.
                if (para != null) {
                    // The single parameter goes out with JSONObject.NULL as its value.
                    RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{para}, JSONObject.NULL);
                }
                break;
            }
            case R.id.interpositionOpen: {
                Parameter para = device.getActionByParam(DeviceCommand.gateInterpositionOpen);
                if (para != null) {
                    RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{para}, JSONObject.NULL);
                }
                break;
            }
            case R.id.interpositionClose: {
                Parameter para = device.getActionByParam(DeviceCommand.gateInterpositionClose);
                if (para != null) {
                    RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{para}, JSONObject.NULL);
                }
                break;
            }
            case R.id.closeBtn:
            case R.id.close: {
                Parameter para = device.getActionByParam(DeviceCommand.gateClose);
                if (para != null) {
                    RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{para}, JSONObject.NULL);
                }
                break;
            }
            case R.id.stop: {
                Parameter para = device.getActionByParam(DeviceCommand.gateStop);
                if (para != null) {
                    RequestSender.INSTANCE.sendDeviceAction(device.serverId, new Parameter[]{para}, JSONObject.NULL);
                }
                break;
            }
        }
    }


    private void updateDirectionText() {
        // Checked first because a switch on a null String throws NullPointerException.
        if (direction == null) {
            directionText.setText(getString(R.string.gateDirectionNull));
            return;
        }
        switch (direction) {
            case "up":
                directionText.setText(getString(R.string.gateDirectionUp));
                break;
            case "down":
                directionText.setText(getString(R.string.gateDirectionDown));
                break;
            // Any value other than "up" or "down" shows the same text as a missing direction.
            default:
                directionText.setText(getString(R.string.gateDirectionNull));
                break;
        }
    }

    private void updateSensorText() {
        if (sensorState != null) {
            // Only "opened" and "closed" add a note; any other value leaves the direction text
            // alone.
            switch (sensorState) {
                case "opened":
                    directionText.setText(directionText.getText() + " - " + getString(R.string.gateSensorOpened));
                    break;
                case "closed":
                    directionText.setText(directionText.getText() + " - " + getString(R.string.gateSensorClosed));
                    break;
            }
        }
    }


    private void updateDoorIcons() {
        // Resets first, so at most one icon and caption is lit, and none for codes outside 1 to 4.
        resetDoorIcons();
        switch (doorState) {
            case 1:
                ((ImageView) rootView.findViewById(R.id.open)).setImageResource(R.drawable.otevreno_on);
                rootView.findViewById(R.id.openTxt).setVisibility(View.VISIBLE);
                break;
            case 2:
                ((ImageView) rootView.findViewById(R.id.interpositionOpen)).setImageResource(R.drawable.skoro_otevreno_on);
                rootView.findViewById(R.id.indeterminate_openTxt).setVisibility(View.VISIBLE);
                break;
            case 3:
                ((ImageView) rootView.findViewById(R.id.interpositionClose)).setImageResource(R.drawable.skoro_zavreno_on);
                rootView.findViewById(R.id.indeterminate_closeTxt).setVisibility(View.VISIBLE);
                break;
            case 4:
                ((ImageView) rootView.findViewById(R.id.close)).setImageResource(R.drawable.zavreno_on);
                rootView.findViewById(R.id.closeTxt).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Puts all four icons on their off image and hides every caption, which is what an unknown
     * door code shows.
     */
    private void resetDoorIcons() {
        ((ImageView) rootView.findViewById(R.id.open)).setImageResource(R.drawable.otevreno_off);
        ((ImageView) rootView.findViewById(R.id.interpositionOpen)).setImageResource(R.drawable.skoro_otevreno_off);
        ((ImageView) rootView.findViewById(R.id.interpositionClose)).setImageResource(R.drawable.skoro_zavreno_off);
        ((ImageView) rootView.findViewById(R.id.close)).setImageResource(R.drawable.zavreno_off);
        rootView.findViewById(R.id.openTxt).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.indeterminate_openTxt).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.indeterminate_closeTxt).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.closeTxt).setVisibility(View.INVISIBLE);
    }

    /**
     * Also registers this fragment as the back box's click listener, which is how onClick receives
     * controlBoxLeft.
     */
    private void setupControlBox(View v, int stringId) {
        ((TextView) v.findViewById(R.id.controlBoxLeftText)).setText(getString(stringId));
        ((ImageView) v.findViewById(R.id.controlBoxLeftImage)).setImageResource(R.drawable.back_btn);
        v.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

}
