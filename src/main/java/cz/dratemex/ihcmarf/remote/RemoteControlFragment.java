/*
 * Shows a grid of remote-control buttons for one device and either teaches or fires each button,
 * depending on a mode flag passed in through the fragment arguments. newInstance packs the device
 * and the flag into a Bundle, and onCreateView reads them back, wires every button to onClick and
 * then runs applyButtonStyle once per key name. applyButtonStyle checks each name against the
 * hosting IrControllerActivity's actionsInfo, records the key in enabledButtons and highlights its
 * view. onClick then sends learn requests to the activity in config mode, or sends the key's value
 * through RequestSender for enabled keys only.
 */
package cz.dratemex.ihcmarf.remote;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.activity.IrControllerActivity;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.RemoteKey;
import cz.dratemex.ihcmarf.network.RequestSender;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the single click listener for all of its buttons, so onClick tells them apart by view
 * id; it must be hosted by an IrControllerActivity, because both onClick and applyButtonStyle cast
 * getActivity() to that type.
 */
public class RemoteControlFragment extends Fragment implements View.OnClickListener {

    /**
     * Filled from the "device" argument in onCreateView; its serverId is the target of every value
     * sent in normal mode, so it must be set before any click.
     */
    private Device device;
    /**
     * Filled from the "config" argument; true routes clicks to learning IR codes, false routes
     * them to sending values.
     */
    private boolean configMode;
    /**
     * Key names in the order they are styled; each entry must be a name RemoteKey.fromString maps
     * back to a constant and must have a case in applyButtonStyle, or that key is never enabled or
     * highlighted.
     */
    private String[] buttonNames={RemoteKey.button_one.toString(),
            RemoteKey.button_two.toString(),
            RemoteKey.button_three.toString(),
            RemoteKey.button_four.toString(),
            RemoteKey.button_five.toString(),
            RemoteKey.button_six.toString(),
            RemoteKey.button_seven.toString(),
            RemoteKey.button_eight.toString(),
            RemoteKey.button_nine.toString(),
            RemoteKey.button_zero.toString(),
            RemoteKey.button_channel.toString(),
            RemoteKey.return_type.toString(),
            RemoteKey.button_a.toString(),
            RemoteKey.button_b.toString(),
            RemoteKey.button_c.toString(),
            RemoteKey.button_d.toString(),
            RemoteKey.ff_rw.toString(),
            RemoteKey.pause.toString(),
            RemoteKey.ff_fw.toString(),
            RemoteKey.rec.toString(),
            RemoteKey.play.toString(),
            RemoteKey.stop.toString()};

    /**
     * Raw list holding RemoteKey constants, not the string names: applyButtonStyle adds fromString
     * results and onClick tests contains against the enum constants, so a key matches only if
     * fromString returns that same constant.
     */
    private List enabledButtons=new ArrayList();

    /**
     * Uses the argument Bundle rather than constructor parameters so the values are still there
     * when the framework recreates the fragment; the keys "device" and "config" must match the
     * reads in onCreateView.
     */
    public static RemoteControlFragment newInstance(Device device, boolean isConfigMode) {
        RemoteControlFragment fragment = new RemoteControlFragment();
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        args.putBoolean("config",isConfigMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View root=inflater.inflate(R.layout.ir_controller_classic,container,false);

        // getArguments() is only populated when the fragment was built through newInstance; a
        // fragment created any other way fails here with a NullPointerException.
        device=(Device) getArguments().getSerializable("device");
        // A missing "config" entry reads as false, which means normal sending mode.
        configMode=getArguments().getBoolean("config");

        // Set up the click listeners for all the buttons
        root.findViewById(R.id.oneBtn).setOnClickListener(this);
        root.findViewById(R.id.twoBtn).setOnClickListener(this);
        root.findViewById(R.id.threeBtn).setOnClickListener(this);
        root.findViewById(R.id.fourBtn).setOnClickListener(this);
        root.findViewById(R.id.fiveBtn).setOnClickListener(this);
        root.findViewById(R.id.sixBtn).setOnClickListener(this);
        root.findViewById(R.id.sevenBtn).setOnClickListener(this);
        root.findViewById(R.id.eightBtn).setOnClickListener(this);
        root.findViewById(R.id.nineBtn).setOnClickListener(this);
        root.findViewById(R.id.zeroBtn).setOnClickListener(this);
        root.findViewById(R.id.aBtn).setOnClickListener(this);
        root.findViewById(R.id.bBtn).setOnClickListener(this);
        root.findViewById(R.id.cBtn).setOnClickListener(this);
        root.findViewById(R.id.dBtn).setOnClickListener(this);
        root.findViewById(R.id.channelBtn).setOnClickListener(this);
        // backBtn is the return key (return_type), while controlBackBtn below is the rewind key
        // (ff_rw); onClick and applyButtonStyle pair them the same way.
        root.findViewById(R.id.backBtn).setOnClickListener(this);
        root.findViewById(R.id.controlBackBtn).setOnClickListener(this);
        root.findViewById(R.id.controlPauseBtn).setOnClickListener(this);
        root.findViewById(R.id.controlForwardBtn).setOnClickListener(this);
        root.findViewById(R.id.controlRecBtn).setOnClickListener(this);
        root.findViewById(R.id.controlPlayBtn).setOnClickListener(this);
        root.findViewById(R.id.controlStopBtn).setOnClickListener(this);

        // The fragment instance and this list can outlive a single view, so onCreateView may run
        // more than once; clearing first keeps the list tied to the keys found on this pass.
        enabledButtons.clear();

        // Styles and enables keys one by one; for example, if actionsInfo holds only the names for
        // button_one and play, the list ends as [button_one, play] and only those two views are
        // restyled.
        for(int i=0; i<buttonNames.length; i++) {
            applyButtonStyle(buttonNames[i],root);
        }

        return root;
    }

    /**
     * Re-applies styling to the current view after actionsInfo changes, for example once a new
     * code has been learned. It needs onCreateView to have run, because getView() is null before
     * that and findViewById would then throw. It does not clear enabledButtons, so a key already
     * present is added again; contains is unaffected. A key that has disappeared from actionsInfo
     * stays in the list and keeps its highlight.
     */
    public void updateButtons() {
        for(int i=0; i<buttonNames.length; i++) {
            applyButtonStyle(buttonNames[i],getView());
        }
    }

    /**
     * Switches on the view id, so every id wired in onCreateView needs a case in each branch, or
     * its click does nothing.
     */
    @Override
    public void onClick(View v) {
        try {
            // In config mode every button starts learning, whether or not it is enabled; this is
            // how a button with no entry in actionsInfo gets one.
            if(configMode) {
                switch (v.getId()) {
                    // Passes the key's string name and the activity's support FragmentManager to
                    // the activity, which handles the learning from there; nothing is sent to the
                    // server from this branch.
                    case R.id.oneBtn:
                        ((IrControllerActivity)getActivity()).learnIrCode(RemoteKey.button_one.toString(),getActivity().getSupportFragmentManager());
                        break;
                    case R.id.twoBtn:
                        ((IrControllerActivity)getActivity()).learnIrCode(RemoteKey.button_two.toString(),getActivity().getSupportFragmentManager());
                        break;
                    case R.id.threeBtn:
                        ((IrControllerActivity)getActivity()).learnIrCode(RemoteKey.button_three.toString(),getActivity().getSupportFragmentManager());
                        break;
                    case R.id.fourBtn:
                        ((IrControllerActivity)getActivity()).learnIrCode(RemoteKey.button_four.toString(),getActivity().getSupportFragmentManager());
                        break;
                    case R.id.fiveBtn:
                        ((IrControllerActivity)getActivity()).learnIrCode(RemoteKey.button_five.toString(),getActivity().getSupportFragmentManager());
                        break;
                    case R.id.sixBtn:
                        ((IrControllerActivity)getActivity()).learnIrCode(RemoteKey.button_six.toString(),getActivity().getSupportFragmentManager());
                        break;
                    case R.id.sevenBtn:
                        ((IrControllerActivity)getActivity()).learnIrCode(RemoteKey.button_seven.toString(),getActivity().getSupportFragmentManager());
                        break;
                    case R.id.eightBtn:
                        ((IrControllerActivity)getActivity()).learnIrCode(RemoteKey.button_eight.toString(),getActivity().getSupportFragmentManager());
                        break;
                    case R.id.nineBtn:
                        ((IrControllerActivity)getActivity()).learnIrCode(RemoteKey.button_nine.toString(),getActivity().getSupportFragmentManager());
                        break;
                    case R.id.channelBtn:
                        ((IrControllerActivity)getActivity()).learnIrCode(RemoteKey.button_channel.toString(),getActivity().getSupportFragmentManager());
                        break;
                    case R.id.zeroBtn:
                        ((IrControllerActivity)getActivity()).learnIrCode(RemoteKey.button_zero.toString(),getActivity().getSupportFragmentManager());
                        break;
                    // backBtn teaches return_type, matching the pairing in applyButtonStyle.
                    case R.id.backBtn:
                        ((IrControllerActivity)getActivity()).learnIrCode(RemoteKey.return_type.toString(),getActivity().getSupportFragmentManager());
                        break;
                    case R.id.aBtn:
                        ((IrControllerActivity)getActivity()).learnIrCode(RemoteKey.button_a.toString(),getActivity().getSupportFragmentManager());
                        break;
                    case R.id.bBtn:
                        ((IrControllerActivity)getActivity()).learnIrCode(RemoteKey.button_b.toString(),getActivity().getSupportFragmentManager());
                        break;
                    case R.id.cBtn:
                        ((IrControllerActivity)getActivity()).learnIrCode(RemoteKey.button_c.toString(),getActivity().getSupportFragmentManager());
                        break;
                    case R.id.dBtn:
                        ((IrControllerActivity)getActivity()).learnIrCode(RemoteKey.button_d.toString(),getActivity().getSupportFragmentManager());
                        break;
                    // controlBackBtn teaches ff_rw, and controlForwardBtn below teaches ff_fw.
                    case R.id.controlBackBtn:
                        ((IrControllerActivity)getActivity()).learnIrCode(RemoteKey.ff_rw.toString(),getActivity().getSupportFragmentManager());
                        break;
                    case R.id.controlPauseBtn:
                        ((IrControllerActivity)getActivity()).learnIrCode(RemoteKey.pause.toString(),getActivity().getSupportFragmentManager());
                        break;
                    case R.id.controlForwardBtn:
                        ((IrControllerActivity)getActivity()).learnIrCode(RemoteKey.ff_fw.toString(),getActivity().getSupportFragmentManager());
                        break;
                    case R.id.controlRecBtn:
                        ((IrControllerActivity)getActivity()).learnIrCode(RemoteKey.rec.toString(),getActivity().getSupportFragmentManager());
                        break;
                    case R.id.controlPlayBtn:
                        ((IrControllerActivity)getActivity()).learnIrCode(RemoteKey.play.toString(),getActivity().getSupportFragmentManager());
                        break;
                    case R.id.controlStopBtn:
                        ((IrControllerActivity)getActivity()).learnIrCode(RemoteKey.stop.toString(),getActivity().getSupportFragmentManager());
                        break;
                }
            } else {
                // In normal mode a press is sent only when its key is in enabledButtons; a key
                // that applyButtonStyle did not find in actionsInfo is silently ignored.
                switch (v.getId()) {
                    // REMOTE BUTTONS
                    case R.id.oneBtn:
                        // Example: after applyButtonStyle enabled button_one, pressing oneBtn
                        // sends device.serverId together with button_one's string name; without
                        // that entry the press does nothing.
                        if(enabledButtons.contains(RemoteKey.button_one))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.button_one.toString());
                        break;
                    case R.id.twoBtn:
                        if(enabledButtons.contains(RemoteKey.button_two))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.button_two.toString());
                        break;
                    case R.id.threeBtn:
                        if(enabledButtons.contains(RemoteKey.button_three))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.button_three.toString());
                        break;
                    case R.id.fourBtn:
                        if(enabledButtons.contains(RemoteKey.button_four))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.button_four.toString());
                        break;
                    case R.id.fiveBtn:
                        if(enabledButtons.contains(RemoteKey.button_five))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.button_five.toString());
                        break;
                    case R.id.sixBtn:
                        if(enabledButtons.contains(RemoteKey.button_six))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.button_six.toString());
                        break;
                    case R.id.sevenBtn:
                        if(enabledButtons.contains(RemoteKey.button_seven))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.button_seven.toString());
                        break;
                    case R.id.eightBtn:
                        if(enabledButtons.contains(RemoteKey.button_eight))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.button_eight.toString());
                        break;
                    case R.id.nineBtn:
                        if(enabledButtons.contains(RemoteKey.button_nine))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.button_nine.toString());
                        break;
                    case R.id.channelBtn:
                        if(enabledButtons.contains(RemoteKey.button_channel))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.button_channel.toString());
                        break;
                    case R.id.zeroBtn:
                        if(enabledButtons.contains(RemoteKey.button_zero))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.button_zero.toString());
                        break;
                    case R.id.backBtn:
                        // The back button sends return_type, the same key it learns in config
                        // mode.
                        if(enabledButtons.contains(RemoteKey.return_type))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.return_type.toString());
                        break;
                    case R.id.aBtn:
                        if(enabledButtons.contains(RemoteKey.button_a))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.button_a.toString());
                        break;
                    case R.id.bBtn:
                        if(enabledButtons.contains(RemoteKey.button_b))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.button_b.toString());
                        break;
                    case R.id.cBtn:
                        if(enabledButtons.contains(RemoteKey.button_c))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.button_c.toString());
                        break;
                    case R.id.dBtn:
                        if(enabledButtons.contains(RemoteKey.button_d))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.button_d.toString());
                        break;
                    case R.id.controlBackBtn:
                        // The rewind button is gated and sent as ff_rw, and forward below as
                        // ff_fw.
                        if(enabledButtons.contains(RemoteKey.ff_rw))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.ff_rw.toString());
                        break;
                    case R.id.controlPauseBtn:
                        if(enabledButtons.contains(RemoteKey.pause))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.pause.toString());
                        break;
                    case R.id.controlForwardBtn:
                        if(enabledButtons.contains(RemoteKey.ff_fw))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.ff_fw.toString());
                        break;
                    case R.id.controlRecBtn:
                        if(enabledButtons.contains(RemoteKey.rec))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.rec.toString());
                        break;
                    case R.id.controlPlayBtn:
                        if(enabledButtons.contains(RemoteKey.play))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.play.toString());
                        break;
                    case R.id.controlStopBtn:
                        if(enabledButtons.contains(RemoteKey.stop))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.stop.toString());
                        break;
                }
            }
        } catch (NullPointerException e) {
            // Catches any NullPointerException raised in either branch, such as getActivity()
            // returning null once the fragment is detached, or a null device. The stack trace is
            // printed and that press is dropped.
            e.printStackTrace();
        }
    }

    /**
     * Enables and highlights one key if the hosting activity knows it, using root as the view to
     * search so it works both during onCreateView, before getView() is set, and later from
     * updateButtons. A name that actionsInfo does not have leaves the list and the view untouched.
     */
    public void applyButtonStyle(String btnName,View root) {
        // The cast means this throws ClassCastException under any other host activity, and it
        // needs getActivity() to be non-null.
        if(((IrControllerActivity)getActivity()).actionsInfo.has(btnName)) {
            // Adds to the list before styling, so onClick treats the key as enabled even when its
            // switch case only changes the background.
            enabledButtons.add(RemoteKey.fromString(btnName));
            // The switch converts the name a second time and picks the views and drawables for
            // that key; a constant with no case here is enabled but keeps its original look.
            switch(RemoteKey.fromString(btnName)) {
                case button_one:
                    root.findViewById(R.id.oneBtn).setBackgroundResource(R.drawable.blue_button);
                    ((Button)root.findViewById(R.id.oneBtn)).setTextColor(0xFFFFFFFF);
                    break;
                case button_two:
                    root.findViewById(R.id.twoBtn).setBackgroundResource(R.drawable.blue_button);
                    ((Button)root.findViewById(R.id.twoBtn)).setTextColor(0xFFFFFFFF);
                    break;
                case button_three:
                    root.findViewById(R.id.threeBtn).setBackgroundResource(R.drawable.blue_button);
                    ((Button)root.findViewById(R.id.threeBtn)).setTextColor(0xFFFFFFFF);
                    break;
                case button_four:
                    root.findViewById(R.id.fourBtn).setBackgroundResource(R.drawable.blue_button);
                    ((Button)root.findViewById(R.id.fourBtn)).setTextColor(0xFFFFFFFF);
                    break;
                case button_five:
                    root.findViewById(R.id.fiveBtn).setBackgroundResource(R.drawable.blue_button);
                    ((Button)root.findViewById(R.id.fiveBtn)).setTextColor(0xFFFFFFFF);
                    break;
                case button_six:
                    root.findViewById(R.id.sixBtn).setBackgroundResource(R.drawable.blue_button);
                    ((Button)root.findViewById(R.id.sixBtn)).setTextColor(0xFFFFFFFF);
                    break;
                case button_seven:
                    root.findViewById(R.id.sevenBtn).setBackgroundResource(R.drawable.blue_button);
                    ((Button)root.findViewById(R.id.sevenBtn)).setTextColor(0xFFFFFFFF);
                    break;
                case button_eight:
                    root.findViewById(R.id.eightBtn).setBackgroundResource(R.drawable.blue_button);
                    ((Button)root.findViewById(R.id.eightBtn)).setTextColor(0xFFFFFFFF);
                    break;
                case button_nine:
                    root.findViewById(R.id.nineBtn).setBackgroundResource(R.drawable.blue_button);
                    ((Button)root.findViewById(R.id.nineBtn)).setTextColor(0xFFFFFFFF);
                    break;
                case button_zero:
                    root.findViewById(R.id.zeroBtn).setBackgroundResource(R.drawable.blue_button);
                    ((Button)root.findViewById(R.id.zeroBtn)).setTextColor(0xFFFFFFFF);
                    break;
                case button_channel:
                    // The channel button shows an icon in its own ImageView, so channelImg is
                    // updated in addition to the button background.
                    root.findViewById(R.id.channelBtn).setBackgroundResource(R.drawable.blue_button);
                    ((ImageView)root.findViewById(R.id.channelImg)).setImageResource(R.drawable.kanal);
                    break;
                case return_type:
                    // The back button works the same way as channel: blue background plus a new
                    // image in the separate backImg view.
                    root.findViewById(R.id.backBtn).setBackgroundResource(R.drawable.blue_button);
                    ((ImageView)root.findViewById(R.id.backImg)).setImageResource(R.drawable.krok_zpet);
                    break;
                case button_a:
                    // A through D each get their own drawable instead of the shared blue_button;
                    // no text colour is set for them.
                    root.findViewById(R.id.aBtn).setBackgroundResource(R.drawable.abcd_cervena);
                    break;
                case button_b:
                    root.findViewById(R.id.bBtn).setBackgroundResource(R.drawable.abcd_zelena);
                    break;
                case button_c:
                    root.findViewById(R.id.cBtn).setBackgroundResource(R.drawable.abcd_zluta);
                    break;
                case button_d:
                    root.findViewById(R.id.dBtn).setBackgroundResource(R.drawable.abcd_modra);
                    break;
                case ff_rw:
                    // The transport buttons (rewind, pause, forward, record, play, stop) change
                    // only their background, with no text or image update.
                    root.findViewById(R.id.controlBackBtn).setBackgroundResource(R.drawable.blue_button);
                    break;
                case pause:
                    root.findViewById(R.id.controlPauseBtn).setBackgroundResource(R.drawable.blue_button);
                    break;
                case ff_fw:
                    root.findViewById(R.id.controlForwardBtn).setBackgroundResource(R.drawable.blue_button);
                    break;
                case rec:
                    root.findViewById(R.id.controlRecBtn).setBackgroundResource(R.drawable.blue_button);
                    break;
                case play:
                    root.findViewById(R.id.controlPlayBtn).setBackgroundResource(R.drawable.blue_button);
                    break;
                case stop:
                    root.findViewById(R.id.controlStopBtn).setBackgroundResource(R.drawable.blue_button);
                    break;
            }
        }
    }
}
