/*
 * Edits one scene: a device list where the user picks devices and, through a dialog, the actions
 * each device takes in the scene. onCreate seeds the scene and the selection from the arguments,
 * and onResume starts loader 0, whose cursor goes through onLoadFinished, handleCursorLoaded and
 * readDevices to buildActionGroups. buildActionGroups turns each device's parameters into action
 * groups and restores the values already stored in the scene. Item clicks toggle selection, child
 * clicks also open a SceneDialog whose result returns through executeWithValue, and the elan
 * picker sets the scene owner and reloads. Saving is delegated to the hosting
 * SceneSettingsActivity, which reads back getScene, getSelectedDevices and getSelectedItems.
 */
package cz.dratemex.ihcmarf.scenes;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;
import cz.dratemex.ihcmarf.model.Action;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceCommand;
import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.model.Parameter;
import cz.dratemex.ihcmarf.model.Scene;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.provider.ElanTable;
import cz.dratemex.ihcmarf.provider.loaders.FilteredCursor;
import cz.dratemex.ihcmarf.provider.loaders.NonIrDeviceLoader;
import cz.dratemex.ihcmarf.view.ItemPickerDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class SceneSettingsFragment extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener, DataRequester {

    /**
     * The scene being edited; SceneNameWatcher writes its label and the elan picker writes its
     * owner.
     */
    Scene scene;
    /**
     * Maps device serverId to a selected flag. Insertion order is kept, and deselecting stores
     * false instead of removing the key, so a device keeps its place if selected again.
     */
    LinkedHashMap<String, Boolean> selectedDevices;
    /**
     * Devices from the latest load, rebuilt by readDevices. Its indexes are the ones
     * buildActionGroups passes as pos and onChildClick reads as childPosition.
     */
    List<Device> deviceItems = new ArrayList();
    private DeviceExpandableAdapter adapter;
    private ExpandableListView sceneList;
    private TextView elanLabel;

    /**
     * The loader is a NonIrDeviceLoader, and its result is cast to FilteredCursor before handling.
     */
    public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        handleCursorLoaded(loader, (FilteredCursor) data);
    }

    /**
     * Either argument may be null; its key is then left out of the bundle, and onCreate falls back
     * to a new Scene and no preselected devices.
     */
    public static SceneSettingsFragment newInstance(Scene scene, String[] deviceKeys) {
        SceneSettingsFragment fragment = new SceneSettingsFragment();
        Bundle args = new Bundle();
        if (scene != null)
            args.putSerializable("scene", scene);

        if (deviceKeys != null)
            args.putStringArray("devices", deviceKeys);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs a non-null arguments bundle, which newInstance always sets.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedDevices = new LinkedHashMap();
        // Scene action targets are marked first, then the passed device keys. Duplicates collapse
        // onto one key, e.g. targets ["A"] and keys ["A","B"] give the order A, B.
        if (getArguments().containsKey("scene")) {
            scene = (Scene) getArguments().getSerializable("scene");
            if (scene.actions != null)
                for (Action action : scene.actions)
                    selectedDevices.put(action.target, true);

        } else
            scene = new Scene();
        if (getArguments().containsKey("devices")) {
            for (String deviceKey : getArguments().getStringArray("devices"))
                selectedDevices.put(deviceKey, true);

        }
    }

    /**
     * The cast of getActivity ties this fragment to SceneSettingsActivity. The name editor and
     * elan selector sit in a list header, and roomEmptyView shows while the adapter is empty.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(cz.dratemex.ihc_marfpromo.R.layout.fragment_scene_settings, container, false);
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        adapter = new DeviceExpandableAdapter(this, getActivity());
        sceneList = (ExpandableListView) view.findViewById(cz.dratemex.ihc_marfpromo.R.id.sceneList);
        View emptyView = layoutInflater.inflate(cz.dratemex.ihc_marfpromo.R.layout.fragment_scene_settings_header, sceneList, false);
        initHeader(emptyView);
        sceneList.addHeaderView(emptyView);
        sceneList.setEmptyView(view.findViewById(cz.dratemex.ihc_marfpromo.R.id.roomEmptyView));
        sceneList.setOnItemClickListener(this);
        sceneList.setOnChildClickListener(this);
        sceneList.setAdapter(adapter);
        // In guide mode four views change visibility and saveFromGuide is wired to the same
        // onClick as add.
        if (((SceneSettingsActivity) getActivity()).fromGuide) {
            view.findViewById(cz.dratemex.ihc_marfpromo.R.id.add).setVisibility(8);
            view.findViewById(cz.dratemex.ihc_marfpromo.R.id.mainBox).setVisibility(8);
            view.findViewById(cz.dratemex.ihc_marfpromo.R.id.titleFromGuide).setVisibility(0);
            view.findViewById(cz.dratemex.ihc_marfpromo.R.id.saveFromGuide).setVisibility(0);
            view.findViewById(cz.dratemex.ihc_marfpromo.R.id.saveFromGuide).setOnClickListener(this);
        }
        // The add listener is set in every mode, guide or not.
        view.findViewById(cz.dratemex.ihc_marfpromo.R.id.add).setOnClickListener(this);
        return view;
    }

    /**
     * Reads scene, so it relies on onCreate having set it. With an empty owner the label keeps its
     * layout text.
     */
    private void initHeader(View header) {
        elanLabel = (TextView) header.findViewById(cz.dratemex.ihc_marfpromo.R.id.selectElan);
        elanLabel.setOnClickListener(this);
        if (!TextUtils.isEmpty(scene.owner))
            elanLabel.setText(scene.owner);

        EditText nameEdit = (EditText) header.findViewById(cz.dratemex.ihc_marfpromo.R.id.addSceneNameEdit);
        if (scene != null)
            nameEdit.setText(scene.label);

        // The watcher is registered only after the initial setText, so loading the existing label
        // does not pass through it.
        nameEdit.addTextChangedListener(new SceneNameWatcher(this));
    }

    /**
     * Loader 0 is created only when absent. onPause destroys it, so each resume loads the devices
     * again.
     */
    public void onResume() {
        super.onResume();
        if (getLoaderManager().getLoader(0) == null)
            getLoaderManager().initLoader(0, null, this);

    }

    public void onPause() {
        super.onPause();
        getLoaderManager().destroyLoader(0);
    }

    public Scene getScene() {
        return scene;
    }

    /**
     * Returns only keys flagged true, in insertion order, or an empty array when none are.
     */
    public String[] getSelectedDevices() {
        ArrayList deviceKeys = new ArrayList();
        String device;
        for (Iterator iterator = selectedDevices.keySet().iterator(); iterator.hasNext(); ) {
            device = (String) iterator.next();
            if (((Boolean) selectedDevices.get(device)).booleanValue())
                deviceKeys.add(device);
        }

        return (String[]) deviceKeys.toArray(new String[0]);
    }

    /**
     * The array is sized by the count of selected keys and filled in deviceItems order. For
     * example, selected ["A","C"] with loaded devices A and B gives [A, null].
     */
    public Device[] getSelectedItems() {
        Device[] selectedArray = new Device[getSelectedDevices().length];
        List selectedItems = Arrays.asList(getSelectedDevices());
        int pos = 0;
        for (Iterator iterator = deviceItems.iterator(); iterator.hasNext(); ) {
            Device item = (Device) iterator.next();
            if (selectedItems.contains(item.serverId))
                selectedArray[pos++] = item;
        }

        return selectedArray;
    }

    /**
     * Both add and saveFromGuide ask the activity to validate, and the scene is sent only when
     * validate returns true.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;

            case cz.dratemex.ihc_marfpromo.R.id.saveFromGuide:
            case cz.dratemex.ihc_marfpromo.R.id.add:

                if (((SceneSettingsActivity) getActivity()).validate())
                    ((SceneSettingsActivity) getActivity()).sendSceneWithFullActions();
                return;

            case cz.dratemex.ihc_marfpromo.R.id.selectElan:
                // Each picker entry reads "ip:port", like scene.owner. The picker reports the choice back
                // through executeWithValue with DataType.elanList.
                List elans = ElanTable.getSelectedByType("rf");
                // One entry per rf elan, in the order ElanTable returns them.
                String items[] = new String[elans.size()];
                for (int pos = 0; pos < elans.size(); pos++)
                    items[pos] = (new StringBuilder()).append(((Elan) elans.get(pos)).ip).append(":").append(((Elan) elans.get(pos)).port).toString();

                ItemPickerDialogFragment dialog = ItemPickerDialogFragment.newInstance(items, DataType.elanList);
                dialog.setSelectionListener(this);
                dialog.show(getChildFragmentManager(), "picker");
                return;
        }
    }

    /**
     * The sceneActions result comes from SceneDialog as a Device. Its filteredActions are copied
     * onto each loaded device whose serverId matches, ignoring case.
     */
    public void executeWithValue(DataType type, Object result) {
        switch (type) {
            case sceneActions:
                Device resultDevice = (Device) result;
                for (Iterator iterator = deviceItems.iterator(); iterator.hasNext(); ) {
                    Device deviceItem = (Device) iterator.next();
                    if (deviceItem.serverId.equalsIgnoreCase(resultDevice.serverId))
                        ((Device) deviceItems.get(deviceItems.indexOf(deviceItem))).filteredActions = resultDevice.filteredActions;
                }

                break;

            // Any other type, here elanList from the picker, is taken as an "ip:port" string. It
            // becomes the scene owner, and restarting the loader makes readDevices filter by it.
            default:
                scene.owner = (String) result;
                elanLabel.setText((String) result);
                getLoaderManager().restartLoader(0, null, this);
                break;
        }
    }

    public void executeWithValues(DataType datatype, Object... aobj) {
    }

    /**
     * The device is taken from childPosition alone; groupPosition is not used. A device not yet
     * flagged true is selected and opens the dialog, and one flagged true is set back to false
     * with no dialog.
     */
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        Device item = (Device) deviceItems.get(childPosition);
        boolean check;
        if (selectedDevices.containsKey(item.serverId) && ((Boolean) selectedDevices.get(item.serverId)).booleanValue() == true)
            check = false;
        else
            check = true;
        if (check) {
            SceneDialog dialog = SceneDialog.newInstance((Device) deviceItems.get(childPosition), scene);
            dialog.show(getFragmentManager(), "dialogScene");
            // The listener is set after show; the dialog's choices come back through
            // executeWithValue.
            dialog.setListener(this);
        }
        selectedDevices.put(item.serverId, Boolean.valueOf(check));
        adapter.notifyDataSetChanged();
        // Returning false leaves the click unconsumed.
        return false;
    }

    public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        return new NonIrDeviceLoader(getActivity());
    }

    /**
     * Stops the loader after one read, so later content changes are not delivered until it starts
     * again.
     */
    public void handleCursorLoaded(android.support.v4.content.Loader loader, FilteredCursor cursor) {
        readDevices(cursor);
        adapter.notifyDataSetChanged();
        loader.stopLoading();
    }

    public void onLoaderReset(android.support.v4.content.Loader loader) {
    }

    /**
     * Clears and refills deviceItems. With an owner set, only devices whose key equals it are
     * kept; with no owner, every row is kept.
     */
    private void readDevices(Cursor cursor) {
        deviceItems.clear(); 
        try {
            if (cursor.moveToFirst()) {
                do {
                    Device device = DeviceProvider.fromCursor(cursor);
                    if (scene.owner != null) {
                        if (scene.owner.equals(device.key))
                            deviceItems.add(device);
                    } else {
                        device = DeviceProvider.fromCursor(cursor);
                        deviceItems.add(device);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        // Groups are built only when at least one device was kept.
        if (deviceItems.size() > 0)
            buildActionGroups();
        return;
    }

    /**
     * Toggles the flag of the device stored as the row view's tag: absent or false becomes true,
     * and true becomes false. Unlike onChildClick, it opens no dialog.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        boolean check;
        Device item;
        item = (Device) view.getTag();
        if (!selectedDevices.containsKey(item.serverId) || ((Boolean) selectedDevices.get(item.serverId)).booleanValue() != true)
            check = true;
        else
            check = false;
        selectedDevices.put(item.serverId, Boolean.valueOf(check));
        adapter.notifyDataSetChanged();
        return;
    }

    /**
     * pos tracks the index of the current device, because the helpers look the device up through
     * deviceItems.get(pos).
     */
    private void buildActionGroups() {
        // pos is the index of the current device in deviceItems
        int pos = 0;
        for (Iterator iterator = deviceItems.iterator(); iterator.hasNext(); ) {
            Device device = (Device) iterator.next();
            // Only devices with actions and no selectedActions yet are built, so a device that
            // already has groups is left unchanged.
            if (device.actions != null && device.selectedActions == null) {
                device.selectedActions = new ArrayList();
                device.filteredActions = new ArrayList();
                device.checkedItems = new SparseBooleanArray();
                ActionGroup rgb = null;
                DeviceActionItem actionItem = new DeviceActionItem(this);
                Iterator iterator1 = Arrays.asList(device.actions).iterator();
                while (iterator1.hasNext()) {
                    Parameter action = (Parameter) iterator1.next();
                    // red, green and blue parameters gather into one shared rgb group through the
                    // returned rgb; every other parameter gets a group of its own.
                    ActionType type = ActionType.fromCommand(action.factory);
                    if (type != null)
                        if (action.factory == DeviceCommand.blue || action.factory == DeviceCommand.green || action.factory == DeviceCommand.red)
                            rgb = addRgbAction(rgb, actionItem, action, pos);
                        else
                            addSingleAction(type, rgb, actionItem, action, pos);
                }
                
                // For product types containing "RFSA" the group order is reversed, e.g. [a, b, c]
                // becomes [c, b, a].
                if (device.productType.contains("RFSA")) {
                    ArrayList tmp = new ArrayList();
                    for (int i = device.selectedActions.size() - 1; i >= 0; i--) {
                        tmp.add(device.selectedActions.get(i));
                    }
                    device.selectedActions.clear();
                    device.selectedActions = tmp;
                }

                // Removes the first group whose first item is automat or deviceAction, then stops,
                // so at most one group goes. For example, [onOff, automat, deviceAction] loses
                // only automat. Breaking right after the remove keeps the iterator from being used
                // on the changed list.
                int index = 0;
                Iterator iterator1_1 = device.selectedActions.iterator();
                do {
                    if (!iterator1_1.hasNext())
                        break;
                    ActionGroup group3 = (ActionGroup) iterator1_1.next();
                    if (((DeviceActionItem) group3.items.get(0)).action.factory == DeviceCommand.automat) {
                        device.selectedActions.remove(index);
                        break;
                    }
                    if (((DeviceActionItem) group3.items.get(0)).action.factory == DeviceCommand.deviceAction) {
                        device.selectedActions.remove(index);
                        break;
                        }
                    index++;
                } while (true);

                // filteredActions starts as the same group objects, in the same order, as
                // selectedActions.
                ActionGroup groupItem;
                for (Iterator iterator1_2 = device.selectedActions.iterator(); iterator1_2.hasNext(); device.filteredActions.add(groupItem))
                    groupItem = (ActionGroup) iterator1_2.next();

                // Restores values from the scene's existing actions that target this device's
                // serverId.
                if (scene.actions != null) {
                    ArrayList schemeItems = new ArrayList();
                    Iterator iterator2 = Arrays.asList(scene.actions).iterator();
                    do {
                        if (!iterator2.hasNext())
                            break;
                        Action action = (Action) iterator2.next();
                        if (action.target.equals(device.serverId))
                            schemeItems.add(action);
                    } while (true);

                    for (Iterator iterator3 = schemeItems.iterator(); iterator3.hasNext(); ) {
                        Action schemeItem = (Action) iterator3.next();
                        int k = 0;
                        // keys and values are parallel arrays walked by k. For example, keys
                        // ["brightness","on"] and values [50, true] give brightness 50 at k=0.
                        String as[] = schemeItem.keys;
                        int l = as.length;
                        for (int i1 = 0; i1 < l; i1++) {
                            String key = as[i1];
                            Iterator iterator4 = device.selectedActions.iterator();
                            while (iterator4.hasNext()) {
                                ActionGroup group = (ActionGroup) iterator4.next();
                                Iterator iterator5 = group.items.iterator();
                                while (iterator5.hasNext()) {
                                    DeviceActionItem deviceItem = (DeviceActionItem) iterator5.next();
                                    // Each item whose parameter name equals the key gets a value.
                                    // The delayed, increase/decrease, roll and stop keys get true
                                    // in place of the stored value.
                                    if (key.equals(deviceItem.action.name)) {
                                        if (key.equals("delayed on") || key.equals("delayed off"))
                                            deviceItem.value = Boolean.valueOf(true);
                                        else if (key.equals("increase") || key.equals("decrease"))
                                            deviceItem.value = Boolean.valueOf(true); 
                                        else if (key.equals("roll up"))
                                            deviceItem.value = Boolean.valueOf(true);
                                        else if (key.equals("roll down"))
                                            deviceItem.value = Boolean.valueOf(true);
                                        else if (key.equals("stop"))
                                            deviceItem.value = Boolean.valueOf(true);
                                        else
                                            deviceItem.value = schemeItem.values[k];

                                        // A matched group is moved to the end of filteredActions,
                                        // so restored groups end up last in match order. rgb
                                        // removes by equals, which compares only type and so
                                        // drops the first group of that type. The shutters and
                                        // default branches remove by identity.
                                        if (group.type == ActionType.rgb) {
                                            device.filteredActions.remove(group);
                                            if (!device.filteredActions.contains(group))
                                                device.filteredActions.add(group);

                                            continue;
                                        }
                                        if (group.type == ActionType.shutters) {
                                            int itemIndex = 0;
                                            Iterator iterator5_3 = device.filteredActions.iterator();
                                            do {
                                                if (!iterator5_3.hasNext())
                                                    break;
                                                ActionGroup group2 = (ActionGroup) iterator5_3.next();
                                                if (group == group2) {
                                                    device.filteredActions.remove(itemIndex);
                                                    break;
                                                }
                                                itemIndex++;
                                            } while (true);

                                            device.filteredActions.add(group);
                                            continue;
                                        }
                                        // The default branch removes the group by identity, then
                                        // appends it.
                                        for (int j = 0; j < device.filteredActions.size(); j++)
                                            if (device.filteredActions.get(j) == group) {
                                                device.filteredActions.remove(j);
                                                break;
                                            }
                                        device.filteredActions.add(group);
                                    }
                                }

                            }

                            k++;
                        }

                    }

                }
            }
            // Incremented for skipped devices as well, so pos stays equal to the device's index in
            // deviceItems.
            pos++;
        }

    }

    /**
     * Creates a one-item group labelled with the parameter name and appends it to the
     * selectedActions of deviceItems[pos].
     */
    private void addSingleAction(ActionType type, ActionGroup group, DeviceActionItem deviceItem, Parameter action, int pos) {
        ActionGroup actionGroup1 = new ActionGroup(type);
        DeviceActionItem deviceItem2 = new DeviceActionItem(this);
        deviceItem2.action = action;
        actionGroup1.items.add(deviceItem2);
        actionGroup1.label = action.name;
        Device tmpDevice = (Device) deviceItems.get(pos);
        tmpDevice.selectedActions.add(actionGroup1);
    }

    /**
     * The first rgb parameter creates a group labelled "rgb". Later ones are appended to the group
     * passed in, so the caller must pass back the group returned last; red, green and blue end up
     * as one group of three items. contains matches by type only.
     */
    private ActionGroup addRgbAction(ActionGroup group, DeviceActionItem deviceItem, Parameter action, int pos) {
        Device tmpDevice = (Device) deviceItems.get(pos);
        if (!tmpDevice.selectedActions.contains(new ActionGroup(ActionType.rgb))) {
            group = new ActionGroup();
            group.type = ActionType.rgb;
            DeviceActionItem deviceItem2 = new DeviceActionItem(this);
            deviceItem2.action = action;
            group.label = "rgb";
            group.items.add(deviceItem2);
            tmpDevice.selectedActions.add(group);
        } else {
            DeviceActionItem deviceItem2 = new DeviceActionItem(this);
            deviceItem2.action = action;
            group.items.add(deviceItem2);
        }
        return group;
    }
}
