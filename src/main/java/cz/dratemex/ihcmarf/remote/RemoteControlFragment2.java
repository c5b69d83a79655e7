/*
 * Presents a TV-style remote-control layout for one Device and turns each button press into either
 * a key-learning request or a key command. newInstance packs the device and a mode flag into the
 * arguments, which onCreateView reads back before wiring all fourteen buttons to this fragment as
 * click listener. A styling pass checks each key name in keyNames against the hosting
 * IrControllerActivity's actionsInfo, highlights the matching button and records the key in
 * visibleKeys. onClick relies on that shared list in normal mode, sending a key through
 * RequestSender only when the pass recorded it, while config mode passes the key name to the
 * activity's learnIrCode with no check. refreshButtons repeats the styling pass on the current
 * view.
 */
package cz.dratemex.ihcmarf.remote;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.activity.IrControllerActivity;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.RemoteKey;
import cz.dratemex.ihcmarf.network.RequestSender;

import java.util.ArrayList;
import java.util.List;

public class RemoteControlFragment2 extends Fragment implements View.OnClickListener {

    /**
     * Filled from the "device" argument in onCreateView; its serverId addresses every command sent
     * in normal mode.
     */
    private Device device;
    /**
     * Chooses the branch in onClick: true hands pressed keys to the activity for learning, false
     * sends them to the device.
     */
    private boolean configMode;
    /**
     * Drives the styling pass in onCreateView and refreshButtons, one entry per button. A key
     * added here also needs a case in applyKeyStyle and in both switches of onClick, or it will
     * never be highlighted or sent.
     */
    private String[] keyNames = new String[]{RemoteKey.arrow_up.toString(), RemoteKey.arrow_left.toString(),
            RemoteKey.arrow_right.toString(), RemoteKey.ok.toString(), RemoteKey.arrow_down.toString(),
            RemoteKey.volume_up.toString(), RemoteKey.volume_down.toString(), RemoteKey.menu.toString(),
            RemoteKey.channel_select.toString(), RemoteKey.smart.toString(), RemoteKey.guide.toString(), RemoteKey.tools.toString(),
            RemoteKey.channel_up.toString(), RemoteKey.channel_down.toString()};
    /**
     * Holds RemoteKey constants, not strings, because applyKeyStyle stores
     * RemoteKey.fromString(keyname) and onClick tests contains() with the enum constants. It is
     * filled only by applyKeyStyle and emptied only in onCreateView.
     */
    private List visibleKeys = new ArrayList();

    /**
     * The intended way to create the fragment, because onCreateView reads its state only from
     * these arguments. Without them getArguments() returns null and view creation fails. Device
     * must be Serializable to go through putSerializable.
     */
    public static RemoteControlFragment2 newInstance(Device device, boolean configMode) {
        RemoteControlFragment2 fragment = new RemoteControlFragment2();
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        args.putBoolean("config", configMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates the layout, restores device and mode from the arguments, registers this fragment as
     * listener for every button, then runs the styling pass on the new view before returning it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ir_controller_smart, container, false);
        device = (Device) getArguments().getSerializable("device");
        configMode = getArguments().getBoolean("config");

        // Every button shares the one onClick, which tells them apart by view id, so each id here
        // needs a case in both of its switches.
        view.findViewById(R.id.upBtn).setOnClickListener(this);
        view.findViewById(R.id.leftBtn).setOnClickListener(this);
        view.findViewById(R.id.rightBtn).setOnClickListener(this);
        view.findViewById(R.id.downBtn).setOnClickListener(this);
        view.findViewById(R.id.okBtn).setOnClickListener(this);
        view.findViewById(R.id.volUpBtn).setOnClickListener(this);
        view.findViewById(R.id.volDownBtn).setOnClickListener(this);
        view.findViewById(R.id.menuBtn).setOnClickListener(this);
        view.findViewById(R.id.sourceBtn).setOnClickListener(this);
        view.findViewById(R.id.smartBtn).setOnClickListener(this);
        view.findViewById(R.id.bubbleBtn).setOnClickListener(this);
        view.findViewById(R.id.optionBtn).setOnClickListener(this);
        view.findViewById(R.id.chUpBtn).setOnClickListener(this);
        view.findViewById(R.id.chDownBtn).setOnClickListener(this);

        // The fragment object and its fields can outlive its view, so onCreateView may run again
        // on the same instance. Clearing here rebuilds the list from actionsInfo for the new view
        // instead of keeping entries from the previous one.
        visibleKeys.clear();
        for (int i = 0; i < keyNames.length; i++) {
            applyKeyStyle(keyNames[i], view);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // A missing device, a null activity (for example a click arriving after the fragment is
        // detached) or a null view throws NullPointerException. This try catches only that
        // exception, prints its stack trace and drops the click.
        try {
            // In config mode the key is handed to the activity, otherwise the known key is sent to the device
            if (configMode) {
                // No visibleKeys check on this branch: every button, highlighted or not, can be
                // sent for learning.
                switch (v.getId()) {
                    case R.id.upBtn:
                        ((IrControllerActivity) getActivity()).learnIrCode(RemoteKey.arrow_up.toString(), getActivity().getSupportFragmentManager());
                        break;
                    case R.id.downBtn:
                        ((IrControllerActivity) getActivity()).learnIrCode(RemoteKey.arrow_down.toString(), getActivity().getSupportFragmentManager());
                        break;
                    case R.id.okBtn:
                        ((IrControllerActivity) getActivity()).learnIrCode(RemoteKey.ok.toString(), getActivity().getSupportFragmentManager());
                        break;
                    case R.id.leftBtn:
                        ((IrControllerActivity) getActivity()).learnIrCode(RemoteKey.arrow_left.toString(), getActivity().getSupportFragmentManager());
                        break;
                    case R.id.rightBtn:
                        ((IrControllerActivity) getActivity()).learnIrCode(RemoteKey.arrow_right.toString(), getActivity().getSupportFragmentManager());
                        break;
                    case R.id.volUpBtn:
                        ((IrControllerActivity) getActivity()).learnIrCode(RemoteKey.volume_up.toString(), getActivity().getSupportFragmentManager());
                        break;
                    case R.id.volDownBtn:
                        ((IrControllerActivity) getActivity()).learnIrCode(RemoteKey.volume_down.toString(), getActivity().getSupportFragmentManager());
                        break;
                    case R.id.menuBtn:
                        ((IrControllerActivity) getActivity()).learnIrCode(RemoteKey.menu.toString(), getActivity().getSupportFragmentManager());
                        break;
                    // Three buttons map to keys whose names differ from their ids: sourceBtn to
                    // channel_select, bubbleBtn to guide and optionBtn to tools. The same pairing
                    // appears in the normal-mode switch and in applyKeyStyle.
                    case R.id.sourceBtn:
                        ((IrControllerActivity) getActivity()).learnIrCode(RemoteKey.channel_select.toString(), getActivity().getSupportFragmentManager());
                        break;
                    case R.id.smartBtn:
                        ((IrControllerActivity) getActivity()).learnIrCode(RemoteKey.smart.toString(), getActivity().getSupportFragmentManager());
                        break;
                    case R.id.bubbleBtn:
                        ((IrControllerActivity) getActivity()).learnIrCode(RemoteKey.guide.toString(), getActivity().getSupportFragmentManager());
                        break;
                    case R.id.optionBtn:
                        ((IrControllerActivity) getActivity()).learnIrCode(RemoteKey.tools.toString(), getActivity().getSupportFragmentManager());
                        break;
                    case R.id.chUpBtn:
                        ((IrControllerActivity) getActivity()).learnIrCode(RemoteKey.channel_up.toString(), getActivity().getSupportFragmentManager());
                        break;
                    case R.id.chDownBtn:
                        ((IrControllerActivity) getActivity()).learnIrCode(RemoteKey.channel_down.toString(), getActivity().getSupportFragmentManager());
                        break;
                }
            } else {
                switch (v.getId()) {
                    case R.id.upBtn:
                        // A press is sent only if the styling pass found an action for the key.
                        // For example, with no "arrow_up" entry in actionsInfo, upBtn stays
                        // unhighlighted and this press sends nothing.
                        if (visibleKeys.contains(RemoteKey.arrow_up))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.arrow_up.toString());
                        break;
                    case R.id.downBtn:
                        if (visibleKeys.contains(RemoteKey.arrow_down))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.arrow_down.toString());
                        break;
                    case R.id.okBtn:
                        if (visibleKeys.contains(RemoteKey.ok))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.ok.toString());
                        break;
                    case R.id.leftBtn:
                        if (visibleKeys.contains(RemoteKey.arrow_left))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.arrow_left.toString());
                        break;
                    case R.id.rightBtn:
                        if (visibleKeys.contains(RemoteKey.arrow_right))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.arrow_right.toString());
                        break;
                    case R.id.volUpBtn:
                        if (visibleKeys.contains(RemoteKey.volume_up))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.volume_up.toString());
                        break;
                    case R.id.volDownBtn:
                        if (visibleKeys.contains(RemoteKey.volume_down))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.volume_down.toString());
                        break;
                    case R.id.menuBtn:
                        if (visibleKeys.contains(RemoteKey.menu))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.menu.toString());
                        break;
                    case R.id.sourceBtn:
                        if (visibleKeys.contains(RemoteKey.channel_select))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.channel_select.toString());
                        break;
                    case R.id.smartBtn:
                        if (visibleKeys.contains(RemoteKey.smart))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.smart.toString());
                        break;
                    case R.id.bubbleBtn:
                        if (visibleKeys.contains(RemoteKey.guide))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.guide.toString());
                        break;
                    case R.id.optionBtn:
                        if (visibleKeys.contains(RemoteKey.tools))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.tools.toString());
                        break;
                    case R.id.chUpBtn:
                        if (visibleKeys.contains(RemoteKey.channel_up))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.channel_up.toString());
                        break;
                    case R.id.chDownBtn:
                        if (visibleKeys.contains(RemoteKey.channel_down))
                            RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.channel_down.toString());
                        break;
                }
            }
        } catch (NullPointerException e) {
            // The stack trace is printed and nothing else happens, so the user sees no feedback
            // for a dropped click.
            e.printStackTrace();
        }
    }

    /**
     * Restyles from actionsInfo as it is now, using getView(), which is null before onCreateView
     * returns or after the view is destroyed. It does not clear visibleKeys, so keys found again
     * are added a second time; contains() gives the same answer either way.
     */
    public void refreshButtons() {
        for (int i = 0; i < keyNames.length; i++) {
            applyKeyStyle(keyNames[i], getView());
        }
    }

    // Highlights the key's button when the activity knows an action for it
    public void applyKeyStyle(String keyname, View view) {
        // Only adds highlighting and entries. A key without an action is left untouched, so a
        // button highlighted earlier keeps its look and stays in visibleKeys until onCreateView
        // inflates a fresh view.
        if (((IrControllerActivity) getActivity()).actionsInfo.has(keyname)) {
            visibleKeys.add(RemoteKey.fromString(keyname));
            // The string is converted to its enum constant twice, once for the list and once here,
            // so that both the list and the switch work with RemoteKey.
            switch (RemoteKey.fromString(keyname)) {
                case arrow_up:
                    view.findViewById(R.id.upBtn).setBackgroundResource(R.drawable.kolecko_tlacitka_horni);
                    ((ImageView) view.findViewById(R.id.upImg)).setImageResource(R.drawable.sipka_nahoru);
                    break;
                case arrow_left:
                    view.findViewById(R.id.leftBtn).setBackgroundResource(R.drawable.kolecko_tlacitka_leva);
                    ((ImageView) view.findViewById(R.id.leftImg)).setImageResource(R.drawable.sipka_vlevo);
                    break;
                case arrow_right:
                    view.findViewById(R.id.rightBtn).setBackgroundResource(R.drawable.kolecko_tlacitka_prava);
                    ((ImageView) view.findViewById(R.id.rightImg)).setImageResource(R.drawable.sipka_vpravo);
                    break;
                // The OK key has no background or icon change: only its label turns white and
                // bold.
                case ok:
                    ((TextView) view.findViewById(R.id.okText)).setTextColor(Color.WHITE);
                    ((TextView) view.findViewById(R.id.okText)).setTypeface(null, Typeface.BOLD);
                    break;
                case arrow_down:
                    view.findViewById(R.id.downBtn).setBackgroundResource(R.drawable.kolecko_tlacitka_spodni);
                    ((ImageView) view.findViewById(R.id.downImg)).setImageResource(R.drawable.sipka_dolu);
                    break;
                // Volume up and volume down share the volUpDown background, so enabling either one
                // colours the whole rocker. Only the arrow icon shows which of the two has an
                // action.
                case volume_up:
                    view.findViewById(R.id.volUpDown).setBackgroundResource(R.drawable.blue_button);
                    ((ImageView) view.findViewById(R.id.volUpImg)).setImageResource(R.drawable.sipka_nahoru);
                    break;
                case volume_down:
                    view.findViewById(R.id.volUpDown).setBackgroundResource(R.drawable.blue_button);
                    ((ImageView) view.findViewById(R.id.volDownImg)).setImageResource(R.drawable.sipka_dolu);
                    break;
                case menu:
                    view.findViewById(R.id.menuBtn).setBackgroundResource(R.drawable.blue_button);
                    ((ImageView) view.findViewById(R.id.menuImg)).setImageResource(R.drawable.menu);
                    ((TextView) view.findViewById(R.id.menuTxt)).setTextColor(Color.WHITE);
                    break;
                case channel_select:
                    view.findViewById(R.id.sourceBtn).setBackgroundResource(R.drawable.blue_button);
                    ((ImageView) view.findViewById(R.id.sourceImg)).setImageResource(R.drawable.source);
                    ((TextView) view.findViewById(R.id.sourceTxt)).setTextColor(Color.WHITE);
                    break;
                // smartBtn is itself an ImageView, so its image is replaced with the "on" drawable
                // instead of setting a background plus a separate icon.
                case smart:
                    ((ImageView) view.findViewById(R.id.smartBtn)).setImageResource(R.drawable.smart_on);
                    break;
                case guide:
                    view.findViewById(R.id.bubbleBtn).setBackgroundResource(R.drawable.blue_button);
                    ((ImageView) view.findViewById(R.id.bubbleImg)).setImageResource(R.drawable.bublina);
                    break;
                case tools:
                    view.findViewById(R.id.optionBtn).setBackgroundResource(R.drawable.blue_button);
                    ((ImageView) view.findViewById(R.id.optionImg)).setImageResource(R.drawable.nastroje);
                    break;
                // Like volume, channel up and down share the chUpDown background. The per-key
                // arrow icon is the only difference between them.
                case channel_up:
                    view.findViewById(R.id.chUpDown).setBackgroundResource(R.drawable.blue_button);
                    ((ImageView) view.findViewById(R.id.chUpImg)).setImageResource(R.drawable.sipka_nahoru);
                    break;
                case channel_down:
                    view.findViewById(R.id.chUpDown).setBackgroundResource(R.drawable.blue_button);
                    ((ImageView) view.findViewById(R.id.chDownImg)).setImageResource(R.drawable.sipka_dolu);
                    break;
            }
        }
    }
}
