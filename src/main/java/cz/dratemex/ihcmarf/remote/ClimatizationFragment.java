/*
 * Shows a climate-control remote for one device as twelve buttons, each of which either starts
 * learning a key on the host activity or sends that key to the server. newInstance packs the
 * device and a config flag into the fragment arguments. onCreateView reads them back, routes every
 * button to onClick, and runs styleKeyButton over keyNames. styleKeyButton checks the hosting
 * IrControllerActivity's actionsInfo and, for each key present, records it in enabledKeys and
 * switches its button to highlighted drawables. onClick reads configMode and enabledKeys, so in
 * normal mode a press sends nothing until the styling pass has recorded that key.
 */
package cz.dratemex.ihcmarf.remote;

import android.graphics.Color;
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

/**
 * Must be hosted by IrControllerActivity, because both styling and config-mode clicks cast
 * getActivity() to it without checking.
 */
public class ClimatizationFragment extends Fragment implements View.OnClickListener {

    /**
     * Restored from the arguments in onCreateView; its serverId addresses every send and its label
     * fills the title.
     */
    private Device device;
    /**
     * Key names in the order they are checked against actionsInfo; the same strings are passed to
     * RemoteKey.fromString, so each must be parseable by it.
     */
    private String[] keyNames = {RemoteKey.arrow_up.toString(), RemoteKey.arrow_left.toString(), RemoteKey.arrow_right.toString(),
            RemoteKey.ok.toString(), RemoteKey.arrow_down.toString(), RemoteKey.button_one.toString(), RemoteKey.button_two.toString(), RemoteKey.button_three.toString(),
            RemoteKey.button_four.toString(), RemoteKey.button_five.toString(), RemoteKey.channel_up.toString(), RemoteKey.channel_down.toString()};
    /**
     * True when clicks should start learning a key instead of sending it; fixed at creation
     * through the arguments.
     */
    private boolean configMode;
    /**
     * Holds RemoteKey values rather than strings, so onClick can test membership with the enum
     * constants directly.
     */
    private List enabledKeys = new ArrayList();

    /**
     * Passing state through arguments lets the framework restore it when it recreates the
     * fragment; Device must therefore be Serializable for putSerializable.
     */
    public static ClimatizationFragment newInstance(Device device, boolean configMode) {
        ClimatizationFragment climatizationFragment = new ClimatizationFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);
        bundle.putBoolean("config", configMode);
        climatizationFragment.setArguments(bundle);
        return climatizationFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ir_controller_climatization, container, false);

        device = (Device) getArguments().getSerializable("device");
        configMode = getArguments().getBoolean("config");
        v.findViewById(R.id.upBtn).setOnClickListener(this);
        v.findViewById(R.id.leftBtn).setOnClickListener(this);
        v.findViewById(R.id.rightBtn).setOnClickListener(this);
        v.findViewById(R.id.downBtn).setOnClickListener(this);
        v.findViewById(R.id.okBtn).setOnClickListener(this);
        v.findViewById(R.id.nightBtn).setOnClickListener(this);
        v.findViewById(R.id.dehumidiferBtn).setOnClickListener(this);
        v.findViewById(R.id.ventBtn).setOnClickListener(this);
        v.findViewById(R.id.rotateBtn).setOnClickListener(this);
        v.findViewById(R.id.timerBtn).setOnClickListener(this);
        v.findViewById(R.id.arrowUpBtn).setOnClickListener(this);
        v.findViewById(R.id.arrowDownBtn).setOnClickListener(this);

        ((TextView) v.findViewById(R.id.deviceName)).setText(device.label);

        // The list outlives the view, so without clearing, a second onCreateView on the same
        // instance would append every enabled key again.
        enabledKeys.clear();
        for (int i = 0; i < keyNames.length; i++) {
            styleKeyButton(keyNames[i], v);
        }
        return v;
    }

    /**
     * Re-runs styling on the current view, for example after the activity's actionsInfo gains
     * keys. It only adds and highlights; it never clears enabledKeys or restores the plain look,
     * so a key removed from actionsInfo stays enabled. getView() is null before onCreateView or
     * after the view is destroyed.
     */
    public void refreshKeyButtons() {
        for (int i = 0; i < keyNames.length; i++) {
            styleKeyButton(keyNames[i], getView());
        }
    }

    /**
     * Any NullPointerException in the dispatch, such as getActivity() returning null once
     * detached, is printed and the click is dropped.
     */
    @Override public void onClick(View view) {
        try {
            // In config mode a click assigns the key on the activity; otherwise it sends the key if it is available
            if (configMode) {
                // The button-to-key mapping matches styleKeyButton's: nightBtn is button_one,
                // dehumidiferBtn button_two, ventBtn button_three, rotateBtn button_four, timerBtn
                // button_five, arrowUpBtn channel_up and arrowDownBtn channel_down. Learning does
                // not check enabledKeys, so keys not yet in actionsInfo can be taught.
                switch (view.getId()) {
                    case R.id.upBtn: ((IrControllerActivity) getActivity()).learnIrCode(RemoteKey.arrow_up.toString(), getActivity().getSupportFragmentManager());
                        break;
                    case R.id.downBtn:  ((IrControllerActivity) getActivity()).learnIrCode(RemoteKey.arrow_down.toString(), getActivity().getSupportFragmentManager());
                        break;
                    case R.id.okBtn:  ((IrControllerActivity) getActivity()).learnIrCode(RemoteKey.ok.toString(), getActivity().getSupportFragmentManager());
                        break;
                    case R.id.leftBtn:  ((IrControllerActivity) getActivity()).learnIrCode(RemoteKey.arrow_left.toString(), getActivity().getSupportFragmentManager());
                        break;
                    case R.id.rightBtn:  ((IrControllerActivity) getActivity()).learnIrCode(RemoteKey.arrow_right.toString(), getActivity().getSupportFragmentManager());
                        break;
                    case R.id.nightBtn:  ((IrControllerActivity) getActivity()).learnIrCode(RemoteKey.button_one.toString(), getActivity().getSupportFragmentManager());
                        break;
                    case R.id.dehumidiferBtn:  ((IrControllerActivity) getActivity()).learnIrCode(RemoteKey.button_two.toString(), getActivity().getSupportFragmentManager());
                        break;
                    case R.id.ventBtn:  ((IrControllerActivity) getActivity()).learnIrCode(RemoteKey.button_three.toString(), getActivity().getSupportFragmentManager());
                        break;
                    case R.id.rotateBtn:  ((IrControllerActivity) getActivity()).learnIrCode(RemoteKey.button_four.toString(), getActivity().getSupportFragmentManager());
                        break;
                    case R.id.timerBtn:  ((IrControllerActivity) getActivity()).learnIrCode(RemoteKey.button_five.toString(), getActivity().getSupportFragmentManager());
                        break;
                    case R.id.arrowUpBtn:  ((IrControllerActivity) getActivity()).learnIrCode(RemoteKey.channel_up.toString(), getActivity().getSupportFragmentManager());
                        break;
                    case R.id.arrowDownBtn:  ((IrControllerActivity) getActivity()).learnIrCode(RemoteKey.channel_down.toString(), getActivity().getSupportFragmentManager());
                        break;
                }
            } else {
                // A key missing from enabledKeys is ignored without feedback; for example, if
                // actionsInfo lacks the channel_down name, pressing arrowDownBtn sends nothing.
                switch (view.getId()) {
                    case R.id.upBtn: if (enabledKeys.contains(RemoteKey.arrow_up)) {
                        // The request carries the device's serverId and the key's string form
                        // through the shared RequestSender instance.
                        RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.arrow_up.toString());
                    }
                        break;
                    case R.id.downBtn: if (enabledKeys.contains(RemoteKey.arrow_down)) {
                        RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.arrow_down.toString());
                    }
                        break;
                    case R.id.okBtn: if (enabledKeys.contains(RemoteKey.ok)) {
                        RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.ok.toString());
                    }
                        break;
                    case R.id.leftBtn: if (enabledKeys.contains(RemoteKey.arrow_left)) {
                        RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.arrow_left.toString());
                    }
                        break;
                    case R.id.rightBtn: if (enabledKeys.contains(RemoteKey.arrow_right)) {
                        RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.arrow_right.toString());
                    }
                        break;
                    case R.id.nightBtn: if (enabledKeys.contains(RemoteKey.button_one)) {
                        RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.button_one.toString());
                    }
                        break;
                    case R.id.dehumidiferBtn: if (enabledKeys.contains(RemoteKey.button_two)) {
                        RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.button_two.toString());
                    }
                        break;
                    case R.id.ventBtn: if (enabledKeys.contains(RemoteKey.button_three)) {
                        RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.button_three.toString());
                    }
                        break;
                    case R.id.rotateBtn: if (enabledKeys.contains(RemoteKey.button_four)) {
                        RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.button_four.toString());
                    }
                        break;
                    case R.id.timerBtn: if (enabledKeys.contains(RemoteKey.button_five)) {
                        RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.button_five.toString());
                    }
                        break;
                    case R.id.arrowUpBtn: if (enabledKeys.contains(RemoteKey.channel_up)) {
                        RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.channel_up.toString());
                    }
                        break;
                    case R.id.arrowDownBtn: if (enabledKeys.contains(RemoteKey.channel_down)) {
                        RequestSender.INSTANCE.sendDeviceValue(device.serverId, RemoteKey.channel_down.toString());
                    }
                        break;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a key that actionsInfo lacks, leaving that button with its layout's default
     * look. Requires parent to contain all the ids below and the activity to be attached, since
     * the activity cast has no null check.
     */
    public void styleKeyButton(String key, View parent) {
        IrControllerActivity activity = (IrControllerActivity) getActivity();
        if (activity.actionsInfo.has(key)) {
            // Adds the key to enabledKeys before any view change, so a lookup failure in the
            // switch still leaves the key sendable.
            enabledKeys.add(RemoteKey.fromString(key));
            switch (RemoteKey.fromString(key)) {
                // The four arrow keys get direction-specific ring drawables, while the remaining
                // buttons share blue_button, each with its own icon.
                case arrow_up: parent.findViewById(R.id.upBtn).setBackgroundResource(R.drawable.kolecko_tlacitka_horni); ((TextView) parent.findViewById(R.id.upTxt)).setTextColor(Color.WHITE);
                    break;
                case arrow_left: parent.findViewById(R.id.leftBtn).
                        setBackgroundResource(R.drawable.kolecko_tlacitka_leva); ((ImageView) parent.findViewById(R.id.leftImg)).setImageResource(R.drawable.chladit_bila);
                    break;
                case arrow_right: parent.findViewById(R.id.rightBtn).
                        setBackgroundResource(R.drawable.kolecko_tlacitka_prava); ((ImageView) parent.findViewById(R.id.rightImg)).setImageResource(R.drawable.topit_bila);
                    break;
                // Unlike the other keys, ok changes only its icon and keeps its button background.
                case ok: ((ImageView) parent.findViewById(R.id.okImg)).setImageResource(R.drawable.vypnout_bila);
                    break;
                // arrow_down styles the down ring and reuses the ventilation icon that
                // button_three also uses.
                case arrow_down: parent.findViewById(R.id.downBtn).setBackgroundResource(R.drawable.kolecko_tlacitka_spodni);
                    ((ImageView) parent.findViewById(R.id.downImg)).setImageResource(R.drawable.ventilace_clim_on);
                    break;
                // button_one to button_five map to the night, dehumidifier, vent, rotate and timer
                // buttons in that order, matching onClick.
                case button_one: parent.findViewById(R.id.nightBtn).
                        setBackgroundResource(R.drawable.blue_button); ((ImageView) parent.findViewById(R.id.nightImg)).setImageResource(R.drawable.nocni_on);
                    break;
                case button_two: parent.findViewById(R.id.dehumidiferBtn).
                        setBackgroundResource(R.drawable.blue_button);  ((ImageView) parent.findViewById(R.id.dehumidiferImg)).setImageResource(R.drawable.odvlhceni_on);
                    break;
                case button_three: parent.findViewById(R.id.ventBtn).
                        setBackgroundResource(R.drawable.blue_button);  ((ImageView) parent.findViewById(R.id.ventImg)).setImageResource(R.drawable.ventilace_clim_on);
                    break;
                case button_four: parent.findViewById(R.id.rotateBtn).
                        setBackgroundResource(R.drawable.blue_button);  ((ImageView) parent.findViewById(R.id.rotateImg)).setImageResource(R.drawable.otaceni_klapek_on);
                    break;
                case button_five: parent.findViewById(R.id.timerBtn).
                        setBackgroundResource(R.drawable.blue_button);  ((ImageView) parent.findViewById(R.id.timerImg)).setImageResource(R.drawable.casovac_on);
                    break;
                // channel_up and channel_down style the arrowUp and arrowDown buttons rather than
                // the up and down ring.
                case channel_up: parent.findViewById(R.id.arrowUpBtn).
                        setBackgroundResource(R.drawable.blue_button); ((ImageView) parent.findViewById(R.id.arrowUpImg)).setImageResource(R.drawable.sipka_nahoru);
                    break;
                case channel_down: parent.findViewById(R.id.arrowDownBtn).
                        setBackgroundResource(R.drawable.blue_button); ((ImageView) parent.findViewById(R.id.arrowDownImg)).setImageResource(R.drawable.sipka_dolu);
                    break;
            }
        }
    }
}
