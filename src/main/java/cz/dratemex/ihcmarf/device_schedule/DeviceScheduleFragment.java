/*
 * Edits one output profile, a device schedule. onCreate loads the profile by server id, or starts
 * a blank one when no id is given. setupViews fills the name, elan and device fields. The device
 * picker hands its result back through executeWithValue, which may rebuild the profile for a new
 * device group and attaches a ModeAdapter over its levels. The next button runs saveSchedule,
 * which checks the input and passes the profile on to DeviceScheduleTimeActivity. The schedule,
 * selectedDevices, deviceGroup and isNewSchedule fields carry state between these steps, and
 * DevicePickerClickListener reads and writes the schedule's comment directly.
 */
package cz.dratemex.ihcmarf.device_schedule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;
import cz.dratemex.ihcmarf.dispatch.PositionListener;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.model.OutputProfile;
import cz.dratemex.ihcmarf.model.OutputType;
import cz.dratemex.ihcmarf.provider.DeviceScheduleTable;
import cz.dratemex.ihcmarf.provider.ElanTable;
import cz.dratemex.ihcmarf.view.DevicePickerDialogFragment;
import cz.dratemex.ihcmarf.view.ItemPickerDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class DeviceScheduleFragment extends Fragment implements View.OnClickListener, DataRequester {

    private EditText nameField;
    private PositionListener host;

    private ListView deviceList;

    /**
     * Output type of the picked devices. It limits the device picker's choices and seeds a new
     * profile when the picked group changes.
     */
    OutputType deviceGroup;
    /**
     * The profile being edited. Its comment holds the chosen elan text, and it is replaced
     * wholesale in executeWithValue when the device group changes.
     */
    OutputProfile schedule;
    private ModeAdapter adapter;
    TextView elanField;

    /**
     * Raw list that holds Device objects: filled from the schedule's items, replaced by the
     * picker's list, and turned back into an array on save.
     */
    private List selectedDevices = new ArrayList<>();
    /**
     * True for a blank schedule until an existing one is loaded; executeWithValue sets it again
     * when the picked devices belong to a different group, which makes it replace the schedule.
     */
    private boolean isNewSchedule = true;

    /**
     * A null id makes onCreate start a new, empty OutputProfile instead of loading one.
     */
    public static DeviceScheduleFragment newInstance(String deviceScheduleId) {
        DeviceScheduleFragment f = new DeviceScheduleFragment();
        Bundle args = new Bundle();
        args.putString("schedule_id", deviceScheduleId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String deviceScheduleId = getArguments().getString("schedule_id");
        if (deviceScheduleId != null) {
            schedule = DeviceScheduleTable.getByServerId(deviceScheduleId);
            isNewSchedule = false;
            // A loaded profile with at least one item also gets those items in extraItems.
            if (schedule.items.length > 0) {
                schedule.extraItems = schedule.items;
            }
        } else {
            schedule = new OutputProfile();
        }

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.frag_device_schedule_list, container,
                false);
        deviceList = (ListView) view.findViewById(android.R.id.list);

        // setupViews runs before the visibility check below because it is what fills
        // selectedDevices for an existing schedule; for example, a schedule with two items gives a
        // size of 2 and a visible list.
        setupViews(view);
        View listHeader = inflater.inflate(R.layout.device_schedule_add_list_header, deviceList,
                false);
        final TextView title = (TextView) listHeader.findViewById(R.id.title);
        title.setText(getString(R.string.functionScene));
        // The footer carries the next button, which routes through onClick to saveSchedule.
        View footer = inflater.inflate(R.layout.heat_temp_schedule_add_footer, deviceList, false);
        final View next = footer.findViewById(R.id.next);
        next.setOnClickListener(this);
        deviceList.addHeaderView(listHeader);
        deviceList.addFooterView(footer);

        // Only an existing schedule with items gets an adapter here. A new schedule gets one once
        // devices are picked in executeWithValue.
        if (!isNewSchedule && schedule.items != null) {
           adapter = new ModeAdapter(this, getActivity(), schedule.levels);
            deviceList.setAdapter(adapter);
        }
        if (selectedDevices.size() < 1) {
            deviceList.setVisibility(View.GONE);
        } else {
            deviceList.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // host stays null when the activity does not implement PositionListener.
        if (activity instanceof PositionListener) {
            host = (PositionListener) activity;
        }
    }

    /**
     * Initialize the views.
     */
    public void setupViews(View parentView) {
        nameField = ((EditText) parentView.findViewById(R.id.device_schedule_name));
        nameField.setText(schedule.name);
        // Name edits are watched through NameTextWatcher; the field is read again in saveSchedule.
        nameField.addTextChangedListener(new NameTextWatcher(this));
        elanField = ((TextView) parentView.findViewById(R.id.elan));
        elanField.setText(schedule.comment);
        // Clicks on the elan field go to onClick, which opens the elan picker.
        elanField.setOnClickListener(this);
        final TextView deviceNameView = ((TextView) parentView.findViewById(R.id.device_schedule));
        if (isNewSchedule) {
            deviceNameView.setText(getString(R.string.select_devices));
        } else if (schedule.items != null) {
            // For a loaded schedule, the stored items become the selected list and their joined
            // names become the label. deviceGroup is taken from the schedule's type, so a later
            // pick within the same group keeps the schedule instead of rebuilding it.
            selectedDevices = OutputProfile.toList(schedule.items);
            deviceNameView.setText(OutputProfile.joinNames(selectedDevices));
            deviceGroup = schedule.type;
        } else {
            deviceNameView.setText(getString(R.string.select_devices));
        }

        deviceNameView.setOnClickListener(new DevicePickerClickListener(this, deviceNameView));
    }

    public void prepareSave() {
    }

    public void saveSchedule() {
        // Name and items are copied from the form first, so the checks below see the current
        // input.
        schedule.name = nameField.getText().toString();
        schedule.items = OutputProfile.toArray(selectedDevices);
        if (schedule.name.length() < 1) {
            Toast.makeText(getActivity(), R.string.nameError, Toast.LENGTH_SHORT).show();
            return;
        } else if (schedule.name.length() > 0) {
            List<OutputProfile> outputProfiles = DeviceScheduleTable.getAll();
            // Names are compared case-insensitively, and a profile with the same alias is skipped
            // as the schedule itself; for example, editing alias "a2" to "evening" fails when
            // stored alias "a1" is named "Evening".
            for (OutputProfile profile : outputProfiles) {
                if (profile.name.equalsIgnoreCase(schedule.name) &&
                        !profile.alias.equals(schedule.alias)) {
                    Toast.makeText(getActivity(), R.string.nameExist, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        // The device check comes before the elan check, so at most one toast appears per click.
        if (selectedDevices.size() < 1) {
            Toast.makeText(getActivity(), R.string.no_device_schedule, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(elanField.getText())) {
            Toast.makeText(getActivity(), getString(R.string.selectElan), Toast.LENGTH_SHORT).show();
        } else {
            // A comment already set by DevicePickerClickListener is kept; otherwise the elan
            // field's text is taken.
            if (schedule.comment == null) {
                schedule.comment = elanField.getText().toString();
            }
            prepareSave();
            // The whole profile is passed as an extra, together with its alias as scheduleId.
            startActivity(new Intent(getActivity(), DeviceScheduleTimeActivity.class).putExtra("deviceSchedule",
                    schedule).putExtra("scheduleId", schedule.alias));
        }
    }

    /**
     * Receives the device picker's result: message is cast to an ArrayList of Device, and a null
     * or empty list hides the device list. Any exception, such as a ClassCastException from
     * another message type, is caught and printed, and selectedDevices stays cleared.
     */
    @Override public void executeWithValue(DataType type, Object message) {
        String newList = "";
        selectedDevices.clear();
        try {
            if (message != null && ((ArrayList) message).size() > 0) {
                selectedDevices = (ArrayList) message;
                for (Device dev : ((List<Device>) selectedDevices)) {
                    // Labels are joined with ", " and the trailing separator is cut afterwards;
                    // for example, "Lamp" and "Fan" give "Lamp, Fan, " and then "Lamp, Fan".
                    newList = newList + dev.label + ", ";
                    // If any picked device's group differs from the current deviceGroup, the
                    // profile is rebuilt. deviceGroup ends up as the group of the last device in
                    // the list.
                    if (OutputType.fromProductCode(dev.productType) != deviceGroup) {
                        isNewSchedule = true;
                    }
                    deviceGroup = OutputType.fromProductCode(dev.productType);
                }
                if(selectedDevices.size()!= 0){
                    newList = newList.substring(0,newList.lastIndexOf(", "));
                }
                final TextView deviceNameView =
                        ((TextView) getView().findViewById(R.id.device_schedule));
                deviceNameView.setText(newList);
                deviceList.setVisibility(View.VISIBLE);

                if (selectedDevices.size() < 1) {
                    isNewSchedule = !isNewSchedule;
                }
                if (isNewSchedule) {
                    if (schedule != null) {
                        // The new profile keeps the old alias and uses it as its name too;
                        // saveSchedule later overwrites the name from the name field.
                        OutputProfile temp = new OutputProfile(deviceGroup);
                        temp.alias = schedule.alias;
                        temp.name = schedule.alias;
                        schedule = temp;
                    } else {
                        schedule = new OutputProfile(deviceGroup);
                    }
                }
                // The adapter is rebuilt on every non-empty pick, so it always shows the current
                // profile's levels.
                adapter = new ModeAdapter(this, getActivity(), schedule.levels);
                deviceList.setAdapter(adapter);
            } else {
                deviceList.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override public void executeWithValues(DataType requestType, Object... content) {

    }

    /**
     * Passes the server ids of the devices already chosen, so the picker can show them, together
     * with the group and elan filter. The picker's result comes back to executeWithValue because
     * this fragment is its selection listener.
     */
    void showDevicePicker(final TextView name) {
        ArrayList<String> serverIds = new ArrayList<>();
        try {
            for (Device device : (List<Device>) selectedDevices) {
                serverIds.add(device.serverId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DevicePickerDialogFragment picker = DevicePickerDialogFragment.newInstance(serverIds,
                deviceGroup, schedule.comment);
        picker.setSelectionListener(this);
        picker.show(getFragmentManager(), "picker");
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                saveSchedule();
                break;
            case R.id.elan:
                // Only elans of type "rf" are offered, each listed as "ip:port".
                List<Elan> elans = ElanTable.getSelectedByType("rf");
                final String[] rfElans = new String[elans.size()];
                for (int i = 0; i < elans.size(); i++) {
                    rfElans[i] = elans.get(i).ip + ":" + elans.get(i).port;
                }
                ItemPickerDialogFragment picker =
                        ItemPickerDialogFragment.newInstance(rfElans, DataType.elanList);
                // The chosen elan goes to NameChangeListener rather than to this fragment's
                // executeWithValue.
                picker.setSelectionListener(new NameChangeListener(this));
                picker.show(getFragmentManager(), "picker");
                break;
        }
    }
}
