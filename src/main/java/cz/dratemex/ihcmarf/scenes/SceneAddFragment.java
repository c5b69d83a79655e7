/*
 * Edits a scene's actions for each of several devices. A gallery lists the devices chosen by ID,
 * and the drag-and-drop expandable list shows the current device's chosen action groups. For each
 * device, buildFunctions builds, only once, the groups for all of its actions (selectedActions)
 * and the groups already used in the scene (filteredActions), together with checked flags keyed by
 * list index. Choosing a gallery item switches currentDevice and rebuilds the adapter. Groups
 * added through the dialog callback, deleted through a long click, or moved by dragging all change
 * the current device's lists in place and then refresh the list.
 */
package cz.dratemex.ihcmarf.scenes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;
import cz.dratemex.ihcmarf.dragdrop.DragListener;
import cz.dratemex.ihcmarf.dragdrop.DragNDropListView;
import cz.dratemex.ihcmarf.dragdrop.DropListener;
import cz.dratemex.ihcmarf.model.Action;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceCommand;
import cz.dratemex.ihcmarf.model.Parameter;
import cz.dratemex.ihcmarf.model.Scene;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.view.DialogHelper;

import java.util.ArrayList;

public class SceneAddFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemSelectedListener,
        ExpandableListView.OnGroupClickListener, DropListener, DataRequester {

    @SuppressWarnings("unused")
    private Gallery gallery;

    /**
     * Recreated on every device switch. DeleteFunctionTask and DragCallback reach it through this
     * field, so they always act on the current adapter.
     */
    SceneActionAdapter deviceAdapter;
    private SceneGalleryAdapter galleryAdapter;

    DragNDropListView deviceList;
    /**
     * Created with the fragment, so drag events reach deviceAdapter before any view exists.
     */
    private DragListener dragListener = new DragCallback(this);

    private Scene scene;
    /**
     * The devices, in the same order as the "ids" argument. Gallery positions index straight into
     * this array.
     */
    Device[] devices;
    /**
     * The device whose actions the list shows. It is saved across recreation and defaults to the
     * first device.
     */
    Device currentDevice;

    /**
     * The scene and the ordered device IDs travel in the arguments, so they survive fragment
     * recreation.
     */
    public static SceneAddFragment newInstance(Scene scene, String[] selectedItemsIndexList) {
        SceneAddFragment instance = new SceneAddFragment();
        Bundle args = new Bundle();
        args.putSerializable("scene", scene);
        args.putStringArray("ids", selectedItemsIndexList);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments().containsKey("scene")) {
            scene = (Scene) getArguments().getSerializable("scene");
            // The device order follows the IDs array, which keeps gallery positions in line with
            // the caller's selection.
            devices = DeviceProvider.getByServerIdsOrdered(getActivity().getContentResolver(),
                    getArguments().getStringArray("ids"));
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("device")) {
            currentDevice = (Device) savedInstanceState.getSerializable("device");
        } else {
            // With no saved device, the first device becomes current, so at least one ID must be
            // supplied.
            currentDevice = devices[0];
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The whole Device is serialized, including its built action lists, so a restored fragment
        // skips rebuilding them for that device.
        outState.putSerializable("device", currentDevice);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene_add, container, false);
        galleryAdapter = new SceneGalleryAdapter(this, getActivity());
        gallery = (Gallery) view.findViewById(R.id.sceneAddGallery);
        gallery.setAdapter(galleryAdapter);
        gallery.setOnItemSelectedListener(this);
        deviceList = (DragNDropListView) view.findViewById(R.id.sceneList);
        deviceList.setOnGroupClickListener(this);
        deviceList.setOnItemLongClickListener(this);
        deviceList.setDropListener(this);
        deviceList.setDragListener(dragListener);
        // The current device's lists are built before the adapter is created over them.
        buildFunctions();
        deviceAdapter = new SceneActionAdapter(this, getActivity());
        deviceList.setAdapter(deviceAdapter);
        view.findViewById(R.id.scene_add_function_btn).setOnClickListener(this);
        return view;
    }

    public String[] getIds() {
        return getArguments().getStringArray("ids");
    }

    /**
     * The selectedActions null check means each Device is built only once. Returning to a device
     * in the gallery keeps its edits, and a device without actions stays unbuilt.
     */
    private void buildFunctions() {
        if (currentDevice.actions != null && currentDevice.selectedActions == null) {
            currentDevice.selectedActions = new ArrayList<>();
            currentDevice.filteredActions = new ArrayList<>();
            currentDevice.checkedItems = new SparseBooleanArray();
            ActionGroup rgbGroup = null;
            // Parameters whose command has no ActionType are skipped. Red, green and blue join one
            // shared rgb group, while every other action gets a group of its own.
            for (Parameter function : currentDevice.actions) {
                ActionType actionType = ActionType.fromCommand(function.factory);
                if (actionType != null) {
                    if (function.factory == DeviceCommand.blue || function.factory == DeviceCommand.green
                            || function.factory == DeviceCommand.red) {
                        // The returned rgb group is passed to the next call, so later color
                        // channels append to the same group.
                        rgbGroup = addRgbFunction(rgbGroup, new DeviceActionItem(null), function);
                    } else {
                        addSimpleFunction(actionType, rgbGroup, new DeviceActionItem(null), function);
                    }
                }
            }
            // Only scene actions whose target matches this device's serverId are applied.
            if (scene.actions != null) {
                ArrayList<Action> actions = new ArrayList<>();
                for (Action a : scene.actions) {
                    if (a.target.equals(currentDevice.serverId)) {
                        actions.add(a);
                    }
                }
                for (Action a : actions) {
                    int i = 0;
                    // Keys and values are parallel arrays: the value at index i belongs to key i,
                    // and i advances once per key.
                    for (String key : a.keys) {
                        for (ActionGroup g : currentDevice.selectedActions) {
                            for (DeviceActionItem item : g.items) {
                                if (key.equals(item.action.name)) {
                                    item.value = a.values[i];
                                    // Several channels match into the one rgb group, so it is
                                    // added only once. Every other group is added on each match.
                                    if (g.type == ActionType.rgb) {
                                        if (!currentDevice.filteredActions.contains(g)) {
                                            currentDevice.filteredActions.add(g);
                                        }
                                    } else {
                                        currentDevice.filteredActions.add(g);
                                    }
                                }
                            }
                        }
                        i++;
                    }
                }
            }
        }
    }

    /**
     * Wraps a single action parameter in its own group, labeled with the parameter's name.
     */
    private void addSimpleFunction(ActionType actionType, ActionGroup rgbGroup, DeviceActionItem item,
                                   Parameter factory) {
        ActionGroup g = new ActionGroup(actionType);
        item.action = factory;
        g.items.add(item);
        g.label = factory.name;
        currentDevice.selectedActions.add(g);
    }

    /**
     * Whether an rgb group exists is decided by comparing against a fresh rgb ActionGroup, so this
     * relies on ActionGroup equality. The first color channel creates the group; later channels
     * append to the rgbGroup argument, which must be the group returned earlier.
     */
    private ActionGroup addRgbFunction(ActionGroup rgbGroup, DeviceActionItem item,
                                       Parameter factory) {
        if (!currentDevice.selectedActions
                .contains(new ActionGroup(ActionType.rgb))) {
            rgbGroup = new ActionGroup();
            rgbGroup.type = ActionType.rgb;
            item.action = factory;
            rgbGroup.label = "rgb";
            rgbGroup.items.add(item);
            currentDevice.selectedActions.add(rgbGroup);
        } else {
            item.action = factory;
            rgbGroup.items.add(item);
        }
        return rgbGroup;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The gallery position indexes straight into devices. The device is built if needed, a new
        // adapter is created, and the gallery is refreshed so the highlighted icon moves.
        currentDevice = devices[position];
        buildFunctions();
        deviceAdapter = new SceneActionAdapter(this, getActivity());
        deviceList.setAdapter(deviceAdapter);
        galleryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
            int groupPosition, long id) {
        // SparseBooleanArray.get returns false for a missing index, so the first click checks a
        // group. Returning true consumes the click, so the group does not expand or collapse.
        currentDevice.checkedItems.put(groupPosition, !currentDevice.checkedItems.get(groupPosition));
        deviceAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Splits the current device's groups by whether a group with the same label is already in
        // filteredActions.
        ArrayList<ActionGroup> toAdd = new ArrayList<>();
        ArrayList<ActionGroup> toRemove = new ArrayList<>();
        for (ActionGroup group : currentDevice.selectedActions) {
            if (findActiveFunction(group.label) == null) {
                toAdd.add(group);
            } else {
                toRemove.add(group);
            }
        }
    }

    /**
     * Returns the first active group whose label equals id, or null if there is none.
     */
    private ActionGroup findActiveFunction(String id) {
        ActionGroup result = null;
        for (ActionGroup item : currentDevice.filteredActions) {
            if (item.label.equals(id)) {
                result = item;
                break;
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void executeWithValue(DataType type, Object data) {
        // The data must be an ArrayList of ActionGroup. Each new group gets a starting value
        // before it is appended: brightness and time start at their minimum, every rgb channel at
        // its maximum, and on/off at false.
        ArrayList<ActionGroup> dialogData = (ArrayList<ActionGroup>) data;
        for (ActionGroup g : dialogData) {
            if (g.type == ActionType.brightness || g.type == ActionType.time) {
                // Brightness and time groups hold a single item, so only index 0 is set.
                g.items.get(0).value = g.items.get(0).action.intMin;
            } else if (g.type == ActionType.rgb) {
                for (DeviceActionItem item : g.items) {
                    item.value = item.action.intMax;
                }
            } else if (g.type == ActionType.onOff) {
                g.items.get(0).value = false;
            }
        }
        currentDevice.filteredActions.addAll(dialogData);
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void executeWithValues(DataType type, Object... data) {
    }

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {

        ExpandableListView list = (ExpandableListView) parent;
		// The flat list position is converted to a packed group/child position, so only group
		// headers trigger a delete.
		long pos = list.getExpandableListPosition(position);
		int group = ExpandableListView.getPackedPositionGroup(pos);
		boolean isItemLongClicked = ExpandableListView.getPackedPositionType(pos) == ExpandableListView.PACKED_POSITION_TYPE_GROUP;
		if (isItemLongClicked) {
			final TextView functionName = (TextView) view.findViewById(R.id.sceneActionTitle);
			// The confirmation names the group's title. DeleteFunctionTask runs only when the user
			// confirms, with the group index captured now.
			DialogHelper.showConfirmDialog(
					getActivity(),
					getString(R.string.confirm_delete_function,
							functionName.getText()), null, new DeleteFunctionTask(this, group));
			return true;
		}
		// Returning false for child rows lets the long click continue to other handlers.
		return false;
	}

	@Override
	public void onDrop(int[] from, int[] to) {
		// The adapter reorders the group using the packed from/to positions passed by the list.
		deviceAdapter.moveGroup(from, to);
	}
}
