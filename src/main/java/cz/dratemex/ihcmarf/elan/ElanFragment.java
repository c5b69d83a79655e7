/*
 * A form for adding or editing one ELAN by name, IP address and port. onCreate loads the stored
 * Elan by id or starts a new one, and onCreateView fills the fields from it. For an existing
 * entry, onResume asks the device's /api endpoint for firmware details, handled by
 * InfoResponseListener. Saving writes the validated fields into the Elan, shows a wait dialog and
 * sends the same request. SaveResponseListener then stores the Elan and navigates, and
 * SaveErrorListener reports an unreachable device.
 */
package cz.dratemex.ihcmarf.elan;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.dispatch.ExtendedPositionListener;
import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.provider.ElanTable;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;

public class ElanFragment extends Fragment implements View.OnClickListener {

    private boolean isNew;
    /**
     * The response listeners share this object: they write the type, firmware, MAC and API version
     * into it and store it.
     */
    Elan elan;
    boolean fromGuide = false;

    private ExtendedPositionListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments come from ElanActivity.showEditFragment. getArguments() must not be null
        // here, or these calls throw.
        isNew = getArguments().getBoolean("isNew");
        if (getArguments().containsKey("fromGuide")) {
            fromGuide = getArguments().getBoolean("fromGuide");
        }
        if (!isNew) {
            elan = ElanTable.getById(getArguments().getLong("id"));
        } else {
            elan = new Elan();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is set only when the host implements ExtendedPositionListener, as
        // ElanActivity does.
        if (activity instanceof ExtendedPositionListener) {
            this.listener = (ExtendedPositionListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_add_elan, container, false);

        EditText ipName = (EditText) root.findViewById(R.id.ipName);
        ipName.setText(elan.name);

        EditText ipAddress = (EditText) root.findViewById(R.id.ipAddress);
        ipAddress.setText(elan.ip);
        // The phone input class gives a keypad with digits for typing the address.
        ipAddress.setRawInputType(InputType.TYPE_CLASS_PHONE);

        EditText ipPort = (EditText) root.findViewById(R.id.ipPort);
        // Appending "" turns the int port into text for the field.
        ipPort.setText(elan.port + "");

        // A new Elan has no MAC or firmware yet. Both are filled in from the device's reply after
        // saving.
        if (isNew) {
            root.findViewById(R.id.elan_mac_title).setVisibility(View.GONE);
            root.findViewById(R.id.elan_mac).setVisibility(View.GONE);
            root.findViewById(R.id.elan_fw_version_title).setVisibility(View.GONE);
            root.findViewById(R.id.elan_fw_version).setVisibility(View.GONE);
        } else {
            ((TextView) root.findViewById(R.id.elan_mac)).setText(elan.macAddress);
            ((TextView) root.findViewById(R.id.elan_fw_version)).setText(elan.fwVersion);
        }

        // When opened from the guide, a separate title and save button replace the normal save
        // button. Otherwise the host is asked to show a back button.
        if (fromGuide) {
            root.findViewById(R.id.titleFromGuide).setVisibility(View.VISIBLE);
            root.findViewById(R.id.saveFromGuide).setVisibility(View.VISIBLE);
            root.findViewById(R.id.saveFromGuide).setOnClickListener(this);
            root.findViewById(R.id.save).setVisibility(View.GONE);
        } else {
            listener.onPositionChanged(R.string.back);
        }
        root.findViewById(R.id.save).setOnClickListener(this);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only existing entries are queried, and the query runs again each time the fragment
        // resumes.
        if (!isNew) {
            fetchInfo();
        }
    }

    private void fetchInfo() {
        String url = "http://" + elan.ip + ":" + elan.port + "/api";
        RequestSender.INSTANCE.sendJson(0, null, url, new InfoResponseListener(this), new InfoErrorListener(this));
    }

    /**
     * Returns a string resource id for the first field that fails, or 0 when all pass. The checks
     * run in order: name, IP, port. Each passing value is written into elan at once, so earlier
     * fields are already updated when a later one fails.
     */
    private int validateInput() {
        EditText ipName = (EditText) getView().findViewById(R.id.ipName);
        if (TextUtils.isEmpty(ipName.getText())) {
            return R.string.nameError;
        } else {
            elan.name = ipName.getText().toString();
        }

        EditText ipAddress = (EditText) getView().findViewById(R.id.ipAddress);
        if (TextUtils.isEmpty(ipAddress.getText())) {
            return R.string.ipError;
        } else {
            elan.ip = ipAddress.getText().toString();
        }

        EditText ipPort = (EditText) getView().findViewById(R.id.ipPort);
        if (TextUtils.isEmpty(ipPort.getText())) {
            return R.string.portError;
        } else {
            try {
                // Non-numeric text such as "80a" throws NumberFormatException and returns
                // portErrorNumber.
                elan.port = Integer.valueOf(ipPort.getText().toString());
            } catch (NumberFormatException e) {
                return R.string.portErrorNumber;
            }
            // The assembled base URL must also pass URLUtil.isValidUrl; if it fails, the same port
            // error is returned.
            if (!URLUtil.isValidUrl("http://" + elan.ip + ":" + elan.port)) {
                return R.string.portErrorNumber;
            }
        }

        return 0;
    }

    @Override
    public void onClick(View v) {
        // Both save buttons and the right control box button validate and then save. The left
        // control box button returns to the list without saving.
        switch (v.getId()) {
            case R.id.saveFromGuide:
            case R.id.save:
                int errorId = validateInput();
                if (errorId != 0) {
                    Toast.makeText(getActivity(), errorId, Toast.LENGTH_SHORT).show();
                } else {
                    saveElan();
                }
                break;
            case R.id.controlBoxLeft:
                ((ElanActivity) getActivity()).showElanFragment(false);
                break;
            case R.id.controlBoxRight:
                errorId = validateInput();
                if (errorId != 0) {
                    Toast.makeText(getActivity(), errorId, Toast.LENGTH_SHORT).show();
                } else {
                    saveElan();
                }
                break;
        }
    }

    private void saveElan() {
        // Whichever of SaveResponseListener or SaveErrorListener runs dismisses this wait dialog.
        ProgressDialogManager.INSTANCE.show(R.string.waitPls, getChildFragmentManager(), "waitDialog");

        String url = "http://" + elan.ip + ":" + elan.port + "/api";
        // The Elan is stored only in SaveResponseListener, after the device has answered this
        // request.
        RequestSender.INSTANCE.sendJson(0, null, url, new SaveResponseListener(this), new SaveErrorListener(this));
    }

}
