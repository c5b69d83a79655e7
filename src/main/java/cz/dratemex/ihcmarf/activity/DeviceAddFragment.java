package cz.dratemex.ihcmarf.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.dratemex.ihcmarf.common.UiResources;
import cz.dratemex.ihcmarf.device_schedule.DeviceSettingsActivity;
import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;
import cz.dratemex.ihcmarf.dispatch.PositionListener;
import cz.dratemex.ihcmarf.guide.GuideActivity;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceType;
import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.model.Location;
import cz.dratemex.ihcmarf.model.Room;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.provider.DeviceTypeTable;
import cz.dratemex.ihcmarf.provider.ElanTable;
import cz.dratemex.ihcmarf.provider.ProductTypeTable;
import cz.dratemex.ihcmarf.provider.RoomDeviceTable;
import cz.dratemex.ihcmarf.provider.RoomTable;
import cz.dratemex.ihcmarf.view.ItemPickerDialogFragment;
import cz.mitalor.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the response and error listener for its own device POST, and as the DataRequester that
 * the picker dialogs report to.
 */
public class DeviceAddFragment extends Fragment
        implements View.OnClickListener, Response.ErrorListener, Response.Listener,
        DataRequester {
    /**
     * Labels from DeviceTypeTable for the icon picker; the picked label is turned back into a
     * DeviceType with DeviceType.fromLabel.
     */
    private String[] deviceTypes;
    /**
     * Product type names for the actor picker; the picked name is stored as-is in
     * device.productType.
     */
    private String[] actors;
    /**
     * The one Device this form edits, changed in place by the pickers and by DeviceNameWatcher,
     * which is why it is package-visible.
     */
    Device device;
    /**
     * Room picked in guide mode; addToRoom treats null as "no room", and RoomSavedListener resets
     * it to null after a room is saved.
     */
    Room selectedRoom;
    /**
     * Address as hex text, exactly as shown in the field; it is parsed base 16 only in
     * validateFields and sendDevice, so "1A" is sent as 26.
     */
    String address;
    private TextView deviceTypeView, actorView, roomView, elanView;
    private ImageView deviceTypeImage;
    private PositionListener listener;
    /**
     * Read from the optional "fromGuide" argument; newInstance does not add that key, so it stays
     * false unless the caller puts it in the arguments.
     */
    private boolean fromGuide = false;
    /**
     * Room-device entries from RoomDeviceTable; each element is cast to Location wherever it is
     * read.
     */
    private List knownDevices;
    /**
     * Devices sent with the selected room; it is rebuilt on each room pick and gets the new device
     * appended in addToRoom.
     */
    private List roomDevices = new ArrayList<>();
    /**
     * Registered in sendDevice and sendRoom, and unregistered in onDestroyView.
     */
    private BroadcastReceiver loadingReceiver = new LoadingFinishedReceiver(this);

    /**
     * Stores the device under "device", which is the key onCreate reads back.
     */
    public static DeviceAddFragment newInstance(Device device) {
        DeviceAddFragment fragment = new DeviceAddFragment();

        Bundle args = new Bundle();
        args.putSerializable("device",device);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments().containsKey("fromGuide")) {
            fromGuide = getArguments().getBoolean("fromGuide");
        }
        // The device argument must be present, because its fields are read at once below.
        device = (Device) getArguments().getSerializable("device");
        actors = ProductTypeTable.getProductTypeNames();
        deviceTypes = DeviceTypeTable.getTypes();
        // device.address holds decimal text, and the form shows it as uppercase hex. For example,
        // "26" becomes "1a" and then "1A". Text that is not decimal throws NumberFormatException
        // here.
        if (device.address != null) {
            address = Integer.toHexString(Integer.valueOf(device.address)).toUpperCase(Locale.getDefault());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // listener stays null when the host activity does not implement PositionListener.
        if (activity instanceof PositionListener) {
            listener = (PositionListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_add, container, false);
        // Loaded on every view creation, so sendRoom and the room picker use the entries as they
        // stood when the view was built.
        knownDevices = RoomDeviceTable.getAllDevices();


        // Guide mode swaps the normal save button for saveFromGuide and shows the room selector;
        // both buttons lead to save().
        if (fromGuide) {
            rootView.findViewById(R.id.titleFromGuide).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.saveFromGuide).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.selectRoomLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.saveFromGuide).setOnClickListener(this);
            rootView.findViewById(R.id.save).setVisibility(View.GONE);
        }




        EditText deviceName = (EditText) rootView.findViewById(R.id.deviceName);
        deviceName.setText(device.label);
        deviceName.addTextChangedListener(new DeviceNameWatcher(this));


        EditText address = (EditText) rootView.findViewById(R.id.deviceAddress);
        // This local EditText hides the field of the same name, so this.address is needed for the
        // string. The field starts with the hex text from onCreate, or empty if the device had no
        // address.
        address.setText(this.address);
        address.addTextChangedListener(new DeviceAddressWatcher(this));


        actorView = (TextView) rootView.findViewById(R.id.deviceActor);
        actorView.setOnClickListener(this);

        deviceTypeView = (TextView) rootView.findViewById(R.id.deviceType);
        deviceTypeImage = (ImageView) rootView.findViewById(R.id.deviceTypeImg);
        rootView.findViewById(R.id.deviceIcon).setOnClickListener(this);

        elanView = (TextView) rootView.findViewById(R.id.selectElan);
        elanView.setOnClickListener(this);
        rootView.findViewById(R.id.save).setOnClickListener(this);

        // Only values that are already set are pre-filled, so a new device starts with blank
        // pickers, which validateFields then requires.
        if (device.productType != null) {
            actorView.setText(device.productType);
        }
        if (device.key != null) {
            elanView.setText(device.key);
        }
        if (device.type != null) {
            deviceTypeView.setText(UiResources.deviceTypeName(device.type));
            // The first state image of the type serves as its icon, both here and in
            // executeWithValue.
            deviceTypeImage.setImageResource(UiResources.deviceStateImages(device.type)[0]);
            deviceTypeImage.setVisibility(View.VISIBLE);
        }

        roomView = (TextView) rootView.findViewById(R.id.selectRoom);
        roomView.setOnClickListener(this);


        return rootView;
    }

    @Override
    public void onResponse(Object obj) {
        // The cast assumes RequestSender delivers a JSONObject. The body is only logged, and the
        // follow-up work starts from the loadingFinished broadcast instead.
        onSendResponse((JSONObject) obj);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog from outliving the view while a request is still
        // pending.
        ProgressDialogManager.INSTANCE.dismiss();
        // unregisterReceiver throws IllegalArgumentException when nothing was registered, as when
        // the form closes without saving, so that case is ignored.
        try {
            getActivity().unregisterReceiver(loadingReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * An empty label fails with deviceErrorName. Otherwise the label is compared, ignoring case,
     * with every stored device. A match with a different serverId fails with nameExist, so "Lamp"
     * is rejected if another device is called "lamp", while a device being edited may keep its own
     * name.
     */
    private boolean validateName() {
        if (!TextUtils.isEmpty(device.label)) {
            List<Device> devices = java.util.Arrays.asList(DeviceProvider.getAll(Application.getAppContentResolver()));
            for (Device dev : devices) {
                // For a new device serverId is null, equals(null) is false, and so any label match
                // counts as a clash.
                if (dev.label.equalsIgnoreCase(device.label) && !dev.serverId.equals(device.serverId)) {
                    Toast.makeText(getActivity(),
                            R.string.nameExist, Toast
                                    .LENGTH_SHORT)
                            .show();
                    return false;
                }
            }
        } else {

            Toast.makeText(getActivity(),
                    R.string.deviceErrorName, Toast
                            .LENGTH_SHORT)
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Checks the address, then the ELAN, device type and product type, and shows only the first
     * failure's toast. The address must then parse as hex: "FF" passes as 255, while "1G" fails.
     * So does "FFFFFFFF", which overflows int.
     */
    private boolean validateFields() {
        if (TextUtils.isEmpty(this.address)) {
            Toast.makeText(getActivity(),
                    R.string.deviceErrorAddress, Toast
                            .LENGTH_SHORT)
                    .show();
            return false;
        } else if (device.key == null) {
            Toast.makeText(getActivity(),
                    R.string.pleaseSelectElan, Toast
                            .LENGTH_SHORT)
                    .show();
            return false;
        } else if (device.type == null) {
            Toast.makeText(getActivity(),
                    R.string.device_error_no_device_type, Toast
                            .LENGTH_SHORT)
                    .show();
            return false;
        } else if (device.productType == null) {
            Toast.makeText(getActivity(),
                    R.string.deviceErrorType, Toast
                            .LENGTH_SHORT)
                    .show();
            return false;
        }


        try {
            Integer.parseInt(this.address, 16);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),
                    R.string.deviceErrorAddress, Toast
                            .LENGTH_SHORT)
                    .show();
            return false;
        }

        return true;
    }

    /**
     * The dialog is shown and the receiver registered before the request goes out, so the
     * loadingFinished broadcast can reach addToRoom. The body is {"id": serverId (only when
     * editing), "device info": {address, label, type, product type}}.
     */
    private void sendDevice(Device device) {

        ProgressDialogManager.INSTANCE.show(R.string.addDeviceDialog,
                getFragmentManager(), "waitDialog", false);
        getActivity().registerReceiver(loadingReceiver, new IntentFilter("loadingFinished"));
        try {
            JSONObject jsonObject2;
            JSONObject jsonObject1 = new JSONObject();
            jsonObject2 = new JSONObject();
            // New devices have no serverId, so "id" is left out and the server receives only the
            // device info.
            if (device.serverId != null) {
                jsonObject1.put("id", device.serverId);
            }
            // The address is sent as an int, not as text: "1A" becomes 26.
            jsonObject2.put("address", Integer.parseInt(this.address, 16));
            jsonObject2.put("label", device.label);
            jsonObject2.put("type", device.type.getLabel());
            jsonObject2.put("product type", device.productType);
            jsonObject1.put("device info", jsonObject2);
            // device.key is the "ip:port" text picked from the ELAN list, so it becomes the host
            // and port of the URL.
            String url = new StringBuilder()
                    .append("http://")
                    .append(device.key)
                    .append("/api/devices").toString();
            RequestSender.INSTANCE.sendJson(Request.Method.POST, jsonObject1, url, this, this);

        } catch (JSONException e) {
            // A JSON build failure is reported the same way as a network failure.
            onErrorResponse(null);
        }

    }

    public void sendRoom(Room room, List devices) {
        ProgressDialogManager.INSTANCE.show(
                R.string.addRoomDialog, getFragmentManager(), "waitDialog");
        getActivity().registerReceiver(loadingReceiver, new IntentFilter("loadingFinished"));
        JSONObject jsonObj = new JSONObject();
        JSONObject roomInfo = new JSONObject();
        try {
            jsonObj.put("id", room.address);
            roomInfo.put("label", room.label);
            roomInfo.put("type", room.roomType.getLabel());
            jsonObj.put("room info", roomInfo);
            if (room.imagePath == null) {
                jsonObj.put("floorplan", JSONObject.NULL);
            } else {
                jsonObj.put("floorplan", room.imagePath);
            }


            JSONObject devicesObj = new JSONObject();
            for (Object dev : devices) {
                // Null entries in the list are skipped.
                if (dev == null) {
                    continue;
                }
                // A device already found in knownDevices keeps its stored x and y, and is keyed by
                // the serverId of the device found through that location's sequence. Any other
                // device gets null coordinates under its own serverId.
                if (knownDevices.contains(dev)) {
                    JSONArray coordinates = new JSONArray();
                    JSONObject deviceObj = new JSONObject();
                    coordinates.put(((Location) knownDevices.get(knownDevices
                            .indexOf(dev))).x);
                    coordinates.put(((Location) knownDevices.get(knownDevices
                            .indexOf(dev))).y);
                    deviceObj.put("coordinates", coordinates);
                    devicesObj.put(DeviceProvider.getById(((Location) knownDevices.get
                            (knownDevices.indexOf(dev))).sequence).serverId, deviceObj);
                } else {
                    JSONObject deviceObj = new JSONObject();
                    deviceObj.put("coordinates", JSONObject.NULL);
                    devicesObj.put(((Device) dev).serverId, deviceObj);

                }
            }
            jsonObj.put("devices", devicesObj);
            String url = new StringBuilder()
                    .append("http://")
                    .append(room.floorId)
                    .append("/api/rooms").toString();
            RequestSender.INSTANCE.sendJson(Request.Method.POST, jsonObj, url,
                    new RoomSavedListener(this),
                    new RoomErrorListener(this));

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void onSendResponse(JSONObject jsonObject) {
        Logger.debug(getClass(), "Send");
    }


    /**
     * Also called with null from sendDevice and save. getActivity is checked because the fragment
     * may already be detached when Volley reports back.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        ProgressDialogManager.INSTANCE.dismiss();
        if (getActivity() != null) {
            Toast.makeText(getActivity(),
                    R.string.cannotAddDevice, Toast
                            .LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
            case R.id.saveFromGuide:
                save();
                break;
            case R.id.selectElan:
                // Only "rf" ELANs are offered, each shown as "ip:port"; the string picked becomes
                // device.key.
                List<Elan> elans = ElanTable.getSelectedByType("rf");
                String[] items = new String[elans.size()];
                for (int i = 0; i < elans.size(); i++) {
                    items[i] = elans.get(i).ip + ":" + elans.get(i).port;
                }
                ItemPickerDialogFragment pickerElan = ItemPickerDialogFragment.newInstance(items,
                        DataType.elanList);
                pickerElan.setSelectionListener(this);
                pickerElan.show(getChildFragmentManager(), "picker");
                break;
            case R.id.deviceIcon:
                ItemPickerDialogFragment pickerDeviceIcon = ItemPickerDialogFragment.newInstance
                        (deviceTypes,
                                DataType.deviceType);
                pickerDeviceIcon.setSelectionListener(this);
                pickerDeviceIcon.show(getFragmentManager(), "picker");
                break;
            case R.id.deviceActor:
                ItemPickerDialogFragment pickerDeviceType = ItemPickerDialogFragment.newInstance
                        (actors, DataType
                                .actor);
                pickerDeviceType.setSelectionListener(this);
                pickerDeviceType.show(getFragmentManager(), "picker");
                break;
            case R.id.selectRoom:
                // Rooms are listed by address, and the picked address is later passed to
                // RoomTable.getRoomByServerId.
                List<Room> rooms = RoomTable.getRoomsExcludingIr();
                String[] roomItems = new String[rooms.size()];
                for (int i = 0; i < rooms.size(); i++) {
                    roomItems[i] = rooms.get(i).address;
                }
                ItemPickerDialogFragment pickerRoom = ItemPickerDialogFragment.newInstance
                        (roomItems, DataType
                                .findRooms);
                pickerRoom.setSelectionListener(this);
                pickerRoom.show(getChildFragmentManager(), "picker");
                break;

        }
    }

    @Override
    public void executeWithValue(DataType type, Object value) {
        switch (type) {
            case actor:
                device.productType = (String) value;
                actorView.setText(device.productType);
                break;
            case deviceType:
                device.type = DeviceType.fromLabel((String) value);
                deviceTypeView.setText(UiResources.deviceTypeName(device.type));
                deviceTypeImage.setImageResource(UiResources.deviceStateImages(device.type)[0]);
                deviceTypeImage.setVisibility(View.VISIBLE);
                break;
            case elanList:
                device.key = (String) value;
                elanView.setText((String) value);
                break;
            case findRooms:
                selectedRoom = RoomTable.getRoomByServerId((String) value);
                roomView.setText(selectedRoom.label);
                // Clearing first keeps the devices of an earlier picked room out of the list.
                // Locations whose label2 equals the room's address are mapped to devices by
                // serverId.
                roomDevices.clear();
                for (Object location : knownDevices) {
                    if (((Location) location).label2.equals(selectedRoom.address)) {
                        roomDevices.add(DeviceProvider.getByServerId(((Location) location).serverId));
                    }
                }
                break;
        }
    }

    @Override
    public void executeWithValues(DataType type, Object... objects) {

    }

    /**
     * Runs after the loadingFinished broadcast. In guide mode with a room picked, it adds the
     * saved device to the room and sends the room. In guide mode with no room, it goes back to the
     * guide's device list. Outside guide mode, it opens DeviceSettingsActivity on its devices
     * view, clearing the activities above it.
     */
    public void addToRoom() {
        if (fromGuide) {
            if (selectedRoom != null) {
                // The saved device is looked up by its label, which validateName has checked
                // against the labels of other devices. If it is not found, nothing more happens.
                Device deviceToAdd = DeviceProvider.getByName(device.label);
                if (deviceToAdd != null) {
                    roomDevices.add(deviceToAdd);
                    sendRoom(selectedRoom, roomDevices);
                }
            } else {
                ((GuideActivity) getActivity()).showDeviceListFragment();
            }
        } else {

            startActivity(new Intent(getActivity(), DeviceSettingsActivity.class).
                    setFlags(Intent
                            .FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("whatOpen", "devices"));

        }

    }

    public void save() {

        // The name is checked first and the && short-circuits, so at most one error toast appears.
        // A NullPointerException while sending counts as a failed request.
        if (validateName() && validateFields()) {
            try {
                sendDevice(device);
            } catch (NullPointerException e) {
                e.printStackTrace();
                onErrorResponse(null);
            }
        }


    }
}
