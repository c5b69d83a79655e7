/*
 * Runs a two-step scene editor: a settings fragment where the scene is named and its owner and
 * devices chosen, then an add fragment where actions are set, with isInAdd deciding which one
 * showSceneFragment puts into sceneContent. Entering the add step first checks the name, its
 * uniqueness in SceneTable, the owner and the device selection. Sending builds a JSON body of
 * label, optional id and one object per action group that produced keys, registers
 * loadingReceiver, and posts it through RequestSender to the owner's /api/scenes with this
 * activity as both listeners. scene and isInAdd survive recreation through the saved instance
 * state, and onPause dismisses the dialog and unregisters the receiver.
 */
package cz.dratemex.ihcmarf.scenes;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.activity.BaseConnectedActivity;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.dratemex.ihcmarf.model.ChannelType;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceCommand;
import cz.dratemex.ihcmarf.model.DeviceType;
import cz.dratemex.ihcmarf.model.Scene;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.provider.SceneTable;
import cz.mitalor.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scene creation page. Next step after guide.
 *
 */
public class SceneSettingsActivity extends BaseConnectedActivity implements com.android.volley.Response.ErrorListener, com.android.volley.Response.Listener {

    /** Reference to last or editing scene */
    private Scene scene;
    /** Is in add (pager)*/
    private boolean isInAdd = false;
    /** Was from guide */
    public boolean fromGuide = false;
    /** Loading finished */
    private BroadcastReceiver loadingReceiver = new NextPageReceiver(this);

    @Override
    public void onResponse(Object response) {
        // Every successful response goes to a(), which only shows the waiting dialog; the response
        // body is not read.
        a((JSONObject) response);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // XML
        setContentView(R.layout.activity_scene_settings);
        // Intent
        if (getIntent().hasExtra("fromGuide")) {
            fromGuide = getIntent().getBooleanExtra("fromGuide", false);
        }
        // isInAdd is restored before showSceneFragment runs below, so a recreated activity shows
        // the same step again.
        if (savedInstanceState != null) {
            isInAdd = savedInstanceState.getBoolean("isInAdd");
        }
        // Control box
        setLeftButtonText(R.string.back);
        // From the guide the control box is hidden, so its left and right buttons handled in
        // onClick are not reachable there.
        if (fromGuide) {
            findViewById(R.id.controlBox).setVisibility(View.GONE);
        }
        // The intent's scene is read first and then replaced by the saved copy after recreation,
        // so the scene taken from the fragment before a rotation is kept.
        scene = (Scene) getIntent().getSerializableExtra("scene");
        if (savedInstanceState != null && savedInstanceState.containsKey("scene")) {
            scene = (Scene) savedInstanceState.getSerializable("scene");
        }
        // Fragment
        showSceneFragment();
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        // Both keys are read back in onCreate; scene goes in as Serializable, matching the cast
        // there.
        savedInstanceState.putBoolean("isInAdd", isInAdd);
        savedInstanceState.putSerializable("scene", scene);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume; it changes nothing when the container already holds the fragment
        // for the current step.
        showSceneFragment();
    }

    @Override
    public void onPause() {
        // Super
        super.onPause();
        // Dialog
        ProgressDialogManager.INSTANCE.dismiss();
        // Receiver may not be registered
        try {
            // The receiver is registered only by the two send methods, so a pause without a send
            // ends in the catch below.
            unregisterReceiver(loadingReceiver);
        } catch (Exception ex) {
            Logger.logError(SceneSettingsActivity.class, ex.getMessage(), ex);
        }
    }

    @Override
    public void onBackPressed() {
        if(fromGuide) {
            // From the guide, back starts SceneActivity with fromGuide set instead of popping this
            // activity.
            startActivity(new Intent(this, SceneActivity.class).putExtra("fromGuide", true));
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Show scene settings fragment
     *
     * @return True if the fragment was replaced
     */
    private boolean showSceneFragment() {
        // Variables
        boolean show = true;
        android.support.v4.app.FragmentTransaction transaction;

        // Show fragment
        if ((isInAdd && (getSupportFragmentManager().findFragmentById(R.id.sceneContent) instanceof SceneAddFragment))
            || (!isInAdd && (getSupportFragmentManager().findFragmentById(R.id.sceneContent) instanceof SceneSettingsFragment))) {
            // The fragment for the current step is already shown, so nothing is replaced and false
            // is returned; onClick then does not switch the buttons to the add controls.
            show = false;
        }
        else {
            // Transaction
            transaction = getSupportFragmentManager().beginTransaction();
            if (!isInAdd) {
                // With isInAdd false the container holds no SceneSettingsFragment, so it is either
                // empty on first show, giving null ids, or holds the add fragment whose getIds()
                // are carried back into the new settings fragment.
                Fragment oldFragment = getSupportFragmentManager().findFragmentById(R.id.sceneContent);
                // Init fragment
                transaction.replace(R.id.sceneContent, SceneSettingsFragment.newInstance(
                    scene,
                    oldFragment == null ? null : ((SceneAddFragment)oldFragment).getIds()
                ));
            }
            else {
                // Get fragment
                SceneSettingsFragment fragment;

                // Fetch fragment
                fragment = (SceneSettingsFragment) getSupportFragmentManager().findFragmentById(R.id.sceneContent);
                // The cast needs the settings fragment in the container. The edited scene replaces
                // the field and then gets the same checks as validate().
                scene = fragment.getScene();
                if ((scene.label == null) || (scene.label.length() == 0)) {
                    // Each failed check clears isInAdd so the settings step stays, commits the
                    // still-empty transaction and returns false, which leaves the buttons
                    // unchanged in onClick.
                    isInAdd = false;
                    Toast.makeText(this, R.string.pleaseAddName, Toast.LENGTH_SHORT).show();
                    transaction.commit();
                    return false;
                }
                else if (scene.label.length() > 0) {
                    // The check ignores case across all stored scenes and skips a match with the
                    // same key, so re-saving an edited scene keeps its name. "Kitchen" clashes
                    // with a stored "kitchen" only when their keys differ. The loop variable
                    // shadows the field, so this.scene is the one being edited.
                    for (final Scene scene : SceneTable.getAllScenes()) {
                        if (scene.label.equalsIgnoreCase(this.scene.label) && !scene.key.equals(this.scene.key)) {
                            isInAdd = false;
                            Toast.makeText(this, R.string.nameExist, Toast.LENGTH_SHORT).show();
                            transaction.commit();
                            return false;
                        }
                    }
                }
                // A scene without an owner can't be sent, because the owner is used as the host in
                // the request URL.
                if (scene.owner == null) {
                    isInAdd = false;
                    Toast.makeText(this, R.string.pleaseSelectElan, Toast.LENGTH_SHORT).show();
                    transaction.commit();
                    return false;
                }
                // The selection is read again for the add fragment below, so it receives the same
                // devices just checked as non-empty.
                if (fragment.getSelectedDevices().length == 0) {
                    isInAdd = false;
                    Toast.makeText(this, R.string.pleaseSelectDevice, Toast.LENGTH_SHORT).show();
                    transaction.commit();
                    return false;
                }
                // Init fragment
                transaction.replace(R.id.sceneContent, SceneAddFragment.newInstance(scene, fragment.getSelectedDevices()));
            }
            // Finish transaction
            transaction.commit();
        }
        // Return
        return show;
    }

    /**
     * The left button steps back from the add step, or leaves the screen from the settings step.
     * Both add and the right button advance to the add step, and once there they send the scene.
     */
    @Override
    public void onClick(final View v) {
        // Clicked view
        switch (v.getId()) {
            case R.id.controlBoxLeft:
                if (isInAdd) {
                    setLeftButtonText(R.string.scenes);
                    setRightButtonText(R.string.next);
                    // isInAdd must be cleared before showSceneFragment, which picks the fragment
                    // from it.
                    isInAdd = false;
                    showSceneFragment();
                }
                else {
                    onBackPressed();
                }
                break;
            case R.id.add:
                if (isInAdd) {
                    // The add button checks validate() again before sending, which reads the
                    // device count from the fragment now shown.
                    if (validate()) {
                        sendSceneSimple();
                    }
                }
                else {
                    // isInAdd is set first because showSceneFragment reads it. The add controls
                    // and back label are applied only when it returns true, that is when
                    // validation passed and the add fragment replaced the settings one.
                    isInAdd = true;
                    if (showSceneFragment()) {
                        showAddControls();
                        setLeftButtonText(R.string.back);
                    }
                }
                break;
            case R.id.controlBoxRight:
                if (isInAdd) {
                    // Sends straight away; the checks already ran when showSceneFragment entered
                    // the add step.
                    sendSceneSimple();
                }
                else {
                    isInAdd = true;
                    if (showSceneFragment()) {
                        showAddControls();
                        setLeftButtonText(R.string.back);
                    }
                }
                break;
        }
    }

    /**
     * Validate informations
     *
     * @return Result
     */
    public boolean validate() {
        // Variables
        boolean result = true;

        // scene is normally set from the intent or by showSceneFragment. If it is still null it is
        // taken from the container, which must then hold a SceneSettingsFragment.
        if (scene == null) {
            scene = ((SceneSettingsFragment)getSupportFragmentManager().findFragmentById(R.id.sceneContent)).getScene();
        }
        if ((scene.label == null) || (scene.label.length() == 0)) {
            Toast.makeText(this, R.string.pleaseAddName, Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (scene.label.length() > 0) {
            // The same name check as in showSceneFragment: case-insensitive and ignoring a stored
            // scene with the same key.
            for (final Scene scene : SceneTable.getAllScenes()) {
                if (scene.label.equalsIgnoreCase(this.scene.label) && !scene.key.equals(this.scene.key)) {
                    Toast.makeText(this, R.string.nameExist, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        // The owner and device checks set result instead of returning, and the else-if means only
        // one of their toasts appears; devices are counted only when an owner is set.
        if (scene.owner == null) {
            Toast.makeText(this, R.string.pleaseSelectElan, Toast.LENGTH_SHORT).show();
            result = false;
        }
        else if (selectedDeviceCount() == 0) {
            Toast.makeText(this, R.string.pleaseSelectDevice, Toast.LENGTH_SHORT).show();
            result = false;
        }
        return result;
    }

    /**
     * Number of devices chosen in the fragment currently shown
     */
    private int selectedDeviceCount() {
        // Counts from whichever step is shown: the add fragment's devices array or the settings
        // fragment's selected items. Any other fragment type fails the cast.
        Fragment content = getSupportFragmentManager().findFragmentById(R.id.sceneContent);
        if (content instanceof SceneAddFragment) {
            return ((SceneAddFragment) content).devices.length;
        }
        return ((SceneSettingsFragment) content).getSelectedItems().length;
    }

    /**
     * Send scene to server
     */
    public void sendSceneWithFullActions() {
        // Variables
        Device[] devices = ((SceneSettingsFragment)getSupportFragmentManager().findFragmentById(R.id.sceneContent)).getSelectedItems();
        // Devices come from the settings fragment's selected items, so this path needs the
        // settings step shown, unlike sendSceneSimple, which reads the add fragment.
        int value;
        // withRgb with rgbBrightness, and briSet with lastBriValue, carry a brightness value from
        // a brightness group to a later rgb or white group. They are declared outside the device
        // loop, so a value set for one device is still seen by the devices after it.
        boolean withRgb = false;
        boolean briSet = false;
        int rgbBrightness = 0;
        int lastBriValue = 0;

        // Scene
        if (scene == null) {
            scene = ((SceneSettingsFragment)getSupportFragmentManager().findFragmentById(R.id.sceneContent)).getScene();
        }

        // Every put can throw JSONException, handled at the end of the method.
        try {
            // JSON
            JSONObject jsonData = new JSONObject();
            jsonData.put("label", scene.label);

            // Action array
            JSONArray actionArray = new JSONArray();
            // Device iteration
            for (final Device device : devices) {
                // The first device with no filtered actions stops the whole send with a toast
                // naming it; no receiver is registered and no request is made.
                if (device.filteredActions == null || device.filteredActions.size() == 0) {
                    Toast.makeText(this, getString(R.string.sceneDeviceActionNotSet)
                            + " " + device.label, Toast.LENGTH_LONG).show();
                    return;
                }
                // Flags for this device only: timerAction1 and timerAction2 mark a delayed on or
                // off group that is present but false, upAction and downAction an increase or
                // decrease that is false or not a Boolean, and rgbSet a demo that is on. The
                // second pass uses them to drop groups that depend on them.
                boolean timerAction1 = false;
                boolean timerAction2 = false;
                boolean upAction = false;
                boolean downAction = false;
                boolean rgbSet = false;

                ArrayList<ActionGroup> newActionList = new ArrayList<ActionGroup>();
                // First pass: a toggle group is kept only when its Boolean value is true, and that
                // value is then set to null. A non-Boolean toggle is dropped, except that increase
                // and decrease then count as off. set time is kept only for a positive Integer,
                // demo only for true or the string "true", and every other label is kept as it is.
                for (final ActionGroup actionGroup : device.filteredActions) {
                    if (actionGroup.label.equals("delayed on")) {
                        if (actionGroup.items.get(0).value instanceof Boolean) {
                            if ((Boolean)actionGroup.items.get(0).value) {
                                timerAction1 = false;
                                actionGroup.items.get(0).value = null;
                                newActionList.add(actionGroup);
                            }
                            else {
                                timerAction1 = true;
                            }
                        }
                    } else
                    if (actionGroup.label.equals("delayed off")) {
                        if (actionGroup.items.get(0).value instanceof Boolean) {
                            if ((Boolean)actionGroup.items.get(0).value) {
                                timerAction2 = false;
                                actionGroup.items.get(0).value = null;
                                newActionList.add(actionGroup);
                            }
                            else {
                                timerAction2 = true;
                            }
                        }
                    }
                    else if(actionGroup.label.equals("increase")) {
                        if (actionGroup.items.get(0).value instanceof Boolean) {
                            if ((Boolean)actionGroup.items.get(0).value) {
                                upAction = false;
                                actionGroup.items.get(0).value = null;
                                newActionList.add(actionGroup);
                            }
                            else {
                                upAction = true;
                            }
                        }
                        else {
                            upAction = true;
                        }

                    }
                    else if(actionGroup.label.equals("decrease")) {
                        if (actionGroup.items.get(0).value instanceof Boolean) {
                            if ((Boolean)actionGroup.items.get(0).value) {
                                downAction = false;
                                actionGroup.items.get(0).value = null;
                                newActionList.add(actionGroup);
                            }
                            else {
                                downAction = true;
                            }
                        }
                        else {
                            downAction = true;
                        }

                    }
                    else if(actionGroup.label.equals("roll up")) {
                        if (actionGroup.items.get(0).value instanceof Boolean) {
                            if ((Boolean)actionGroup.items.get(0).value) {
                                actionGroup.items.get(0).value = null;
                                newActionList.add(actionGroup);
                            }
                        }
                    }
                    else if(actionGroup.label.equals("roll down")) {
                        if (actionGroup.items.get(0).value instanceof Boolean) {
                            if ((Boolean)actionGroup.items.get(0).value) {
                                actionGroup.items.get(0).value = null;
                                newActionList.add(actionGroup);
                            }
                        }
                    }
                    else if(actionGroup.label.equals("stop")) {
                        if (actionGroup.items.get(0).value instanceof Boolean) {
                            if ((Boolean)actionGroup.items.get(0).value) {
                                actionGroup.items.get(0).value = null;
                                newActionList.add(actionGroup);
                            }
                        }
                    }
                    else if(actionGroup.label.equals("set time")) {
                        if (actionGroup.items.get(0).value instanceof Integer) {
                            if (((int)actionGroup.items.get(0).value) > 0) {
                                newActionList.add(actionGroup);
                            }
                        }
                    }
                    else if(actionGroup.label.equals("demo")) {
                        if (actionGroup.items.get(0).value instanceof Boolean) {
                            if ((Boolean)actionGroup.items.get(0).value) {
                                newActionList.add(actionGroup);
                                rgbSet = true;
                            }
                        }
                        else if (actionGroup.items.get(0).value instanceof String) {
                            if (Boolean.parseBoolean((String)actionGroup.items.get(0).value)) {
                                newActionList.add(actionGroup);
                                rgbSet = true;
                            }
                        }

                    }
                    else {
                        newActionList.add(actionGroup);
                    }
                }
                // The second pass reads the original list while removing from the new one. It
                // drops the set-time companion of a delayed or increase/decrease group that is
                // off, rgb and brightness while demo is on, and "on" unless both delayed groups
                // are present and off. With delayed on true and delayed off false, "on" and
                // "delayed off: set time" go, and "delayed on: set time" stays.
                for (final ActionGroup actionGroup : device.filteredActions) {
                    if (actionGroup.label.equals("delayed on: set time")) {
                        if (timerAction1) {
                            newActionList.remove(actionGroup);
                        }
                    }
                    if (actionGroup.label.equals("delayed off: set time")) {
                        if (timerAction2) {
                            newActionList.remove(actionGroup);
                        }
                    }
                    if (actionGroup.label.equals("on")) {
                        if (!timerAction1 || !timerAction2) {
                            newActionList.remove(actionGroup);
                        }
                    }
                    if (actionGroup.label.equals("increase: set time")) {
                        if (upAction) {
                            newActionList.remove(actionGroup);
                        }
                    }
                    if (actionGroup.label.equals("decrease: set time")) {
                        if (downAction) {
                            newActionList.remove(actionGroup);
                        }
                    }
                    if (actionGroup.label.equals("rgb")) {
                        if (rgbSet) {
                            newActionList.remove(actionGroup);
                        }
                    } else
                    if (actionGroup.label.equals("brightness")) {
                        if (rgbSet) {
                            newActionList.remove(actionGroup);
                        }
                    }
                }

                // The filtered list replaces the device's own, so dropped groups and nulled values
                // stay changed on the Device after this call.
                device.filteredActions = newActionList;

                // multiTimerSet turns true after a time group with a null value and false after
                // one with a value; other groups leave it alone, so it tells the Others branch
                // whether the latest time group was skipped.
                boolean multiTimerSet = false;
                // Actions iteration
                for (final ActionGroup actionGroup : device.filteredActions) {
                    JSONObject actionObject = new JSONObject();
                    JSONObject jsonActions = new JSONObject();

                    // Time
                    if (actionGroup.type == ActionType.time) {
                        // A time group with a null value adds nothing and raises multiTimerSet.
                        // One with a value is sent as an integer parsed from its string form.
                        if (actionGroup.items.get(0).value == null) {
                            multiTimerSet = true;
                            continue;
                        }
                        else {
                            jsonActions.put(actionGroup.items.get(0).action.name, Integer.valueOf(actionGroup.items.get(0).value + ""));
                            multiTimerSet = false;
                        }
                    } else
                    // RF-White
                    if (actionGroup.type == ActionType.white) {
                        // A white group first takes the brightness saved by an earlier brightness
                        // group on an RF-White device, then its own value.
                        if (briSet) {
                            jsonActions.put(String.valueOf(DeviceCommand.brightness), lastBriValue);
                        }

                        value = Integer.valueOf(actionGroup.items.get(0).value + "");

                        jsonActions.put(actionGroup.items.get(0).action.name, value);
                    }
                    else
                    // Brightness
                    if (actionGroup.type == ActionType.brightness) {
                        value = Integer.valueOf(actionGroup.items.get(0).value + "");

                        // On an RGB light, or an RF-White product with more than one group,
                        // brightness is not sent by itself but saved for the rgb or white group.
                        // Otherwise it is sent directly, and a zero brightness on a device whose
                        // selected actions contain rgb also sends red, green and blue as 1.
                        if (device.type.equals(DeviceType.rgbLight) && device.filteredActions.size() > 1) {
                            withRgb = true;
                            rgbBrightness = value;
                        }
                        else if (device.productType.contains("RF-White") && device.filteredActions.size() > 1) {
                            briSet = true;
                            lastBriValue = value;
                        }
                        else {
                            if ((value == 0) && device.selectedActions.contains(new ActionGroup(ActionType.rgb))) {
                                jsonActions.put("red", 1);
                                jsonActions.put("green", 1);
                                jsonActions.put("blue", 1);
                            }
                            jsonActions.put(actionGroup.items.get(0).action.name, value);
                        }
                    }
                    else if (actionGroup.type == ActionType.rgb) {
                        // For all parameters
                        for (final DeviceActionItem subActionItem : actionGroup.items) {
                            // String values are parsed and written back to the item as Integer, so
                            // the int cast below works and later sends see numbers.
                            if (subActionItem.value instanceof String) {
                                subActionItem.value = Integer.parseInt((String)subActionItem.value);
                            }
                            jsonActions.put(subActionItem.action.name, (int) subActionItem.value);
                        }

                        // Brightness modification
                        int brightnessIndex = device.filteredActions.indexOf(new ActionGroup(ActionType.brightness));
                        // The rgb object's brightness comes first from a value saved earlier in
                        // the loop, then from the device's brightness group found by indexOf, and
                        // last from the device's current brightness state.
                        if (withRgb) {
                            jsonActions.put(String.valueOf(DeviceCommand.brightness), rgbBrightness);
                        }
                        else if (brightnessIndex != -1) {
                            jsonActions.put(
                                    device.filteredActions.get(brightnessIndex).items.get(0).action.name,
                                    Integer.valueOf(device.filteredActions.get(brightnessIndex).items.get(0).value + ""));
                        }
                        else {
                            jsonActions.put(String.valueOf(
                                        DeviceCommand.brightness
                                    ),
                                    device.getState(ChannelType.brightness).value);
                        }
                    }
                    else if (actionGroup.type == ActionType.onOff) {
                        // The value is turned into text and parsed, so only the string "true", in
                        // any case, gives true.
                        jsonActions.put(
                                actionGroup.items.get(0).action.name,
                                Boolean.valueOf(actionGroup.items.get(0).value + ""));
                    }
                    else
                    // Power
                    if (actionGroup.type == ActionType.power) {
                        // Power sends 1 or 0. A non-Boolean value leaves jsonActions empty, so the
                        // group adds no entry.
                        if (actionGroup.items.get(0).value instanceof Boolean) {
                            if (Boolean.valueOf(actionGroup.items.get(0).value + "")) {
                                jsonActions.put(actionGroup.items.get(0).action.name, Integer.valueOf("1"));
                            } else {
                                jsonActions.put(actionGroup.items.get(0).action.name, Integer.valueOf("0"));
                            }
                        }
                    }
                    else if (actionGroup.type == ActionType.controll) {
                        // controll is skipped when null, mode when null or 0, and correction is
                        // sent as a Double parsed from text.
                        if (actionGroup.items.get(0).value == null) {
                            continue;
                        }
                        else {
                            jsonActions.put(actionGroup.items.get(0).action.name, Integer.valueOf(actionGroup.items.get(0).value + ""));
                        }
                    } else
                    if (actionGroup.type == ActionType.mode) {
                        if (actionGroup.items.get(0).value == null || Integer.valueOf(actionGroup.items.get(0).value + "") == 0) {
                            continue;
                        }
                        else {
                            jsonActions.put(actionGroup.items.get(0).action.name, Integer.valueOf(actionGroup.items.get(0).value + ""));
                        }
                    } else
                    if (actionGroup.type == ActionType.correction) {
                        if (actionGroup.items.get(0).value == null) {
                            continue;
                        }
                        else {
                            jsonActions.put(actionGroup.items.get(0).action.name, Double.valueOf(actionGroup.items.get(0).value + ""));
                        }
                    }
                    // Others
                    else {
                        // Increase and decrease land here as actions without a value. They are
                        // only logged, not sent, when the latest time group was skipped or the
                        // product type contains RFDEL; every other action goes out by name with
                        // JSON null.
                        if (actionGroup.items.get(0).action.name.equalsIgnoreCase("increase") && multiTimerSet ||
                                actionGroup.items.get(0).action.name.equalsIgnoreCase("increase") && device.productType.contains("RFDEL")) {
                            Logger.log(getClass(), "increase");
                        } else
                        if (actionGroup.items.get(0).action.name.equalsIgnoreCase("decrease") && multiTimerSet ||
                                actionGroup.items.get(0).action.name.equalsIgnoreCase("decrease") && device.productType.contains("RFDEL")) {
                            Logger.log(getClass(), "decrease");
                        } else {
                            jsonActions.put(actionGroup.items.get(0).action.name, JSONObject.NULL);
                        }
                    }
                    // Each group with content becomes its own object keyed by the device's
                    // serverId, so a device with three such groups adds three array entries.
                    if (jsonActions.length() > 0) {
                        actionObject.put(device.serverId, jsonActions);
                        actionArray.put(actionObject);
                    }
                }
            }

            // Send
            jsonData.put("actions", actionArray);
            // Only a scene that already has a key gets an id in the body.
            if (scene.key != null) {
                jsonData.put("id", scene.key);
            }

            // Create scene
            registerReceiver(loadingReceiver, new IntentFilter("loadingFinished"));
            // The scene owner is the host of a plain HTTP URL, and this activity is passed as both
            // response and error listener.
            String ip = "http://" + scene.owner + "/api/scenes";
            Log.w("SCENE", ip);
            RequestSender.INSTANCE.sendJson(1, jsonData, ip, this, this);
        }
        catch (JSONException e) {
            // A JSONException ends the send with only a stack trace and no message to the user.
            e.printStackTrace();
        }
    }

    /**
     * Send scene to server
     */
    public void sendSceneSimple() {
        // Variables
        Device[] devices = ((SceneAddFragment)getSupportFragmentManager().findFragmentById(R.id.sceneContent)).devices;
        int value;


        // Devices come from the add fragment, so this runs only while the add step is shown. Each
        // device's filteredActions are sent as they stand, with no flags or second pass, and scene
        // must already be set.
        try {
            // JSON
            JSONObject jsonData = new JSONObject();
            jsonData.put("label", scene.label);

            // Action array
            JSONArray actionArray = new JSONArray();
            // Device iteration
            for (final Device device : devices) {
                if (device.filteredActions == null || device.filteredActions.size() == 0) {
                    Toast.makeText(this, getString(R.string.sceneDeviceActionNotSet)
                            + " " + device.label, Toast.LENGTH_LONG).show();
                    return;
                }
                // Actions iteration
                for (final ActionGroup actionGroup : device.filteredActions) {
                    JSONObject actionObject = new JSONObject();
                    JSONObject jsonActions = new JSONObject();

                    // Time
                    if (actionGroup.type == ActionType.time) {
                        // Every time group is sent as an integer parsed from its value's text.
                        jsonActions.put(actionGroup.items.get(0).action.name, Integer.valueOf(actionGroup.items.get(0).value + ""));
                    }
                    else
                    // Brightness
                    if (actionGroup.type == ActionType.brightness) {
                        value = Integer.valueOf(actionGroup.items.get(0).value + "");

                        if ((value == 0) && device.selectedActions.contains(new ActionGroup(ActionType.rgb))) {
                            // Here the zero-brightness colour values go out as the string "1"; the
                            // full version sends integers.
                            jsonActions.put("red", "1");
                            jsonActions.put("green", "1");
                            jsonActions.put("blue", "1");
                        }
                        jsonActions.put(actionGroup.items.get(0).action.name, value);
                    }
                    else if (actionGroup.type == ActionType.rgb) {
                        // For all parameters
                        for (final DeviceActionItem subActionItem : actionGroup.items) {
                            // Colour values are sent as stored, with no String-to-int conversion,
                            // and brightness is added only when the device has a brightness group.
                            jsonActions.put(subActionItem.action.name, subActionItem.value);
                        }

                        // Brightness modification
                        int brightnessIndex = device.filteredActions.indexOf(new ActionGroup(ActionType.brightness));
                        if (brightnessIndex != -1) {
                            jsonActions.put(
                                    device.filteredActions.get(brightnessIndex).items.get(0).action.name,
                                    Integer.valueOf(device.filteredActions.get(brightnessIndex).items.get(0).value + ""));
                        }
                    }
                    else if (actionGroup.type == ActionType.onOff) {
                        jsonActions.put(
                                actionGroup.items.get(0).action.name,
                                Boolean.valueOf(actionGroup.items.get(0).value + ""));
                    }
                    // Others
                    else {
                        // Every other type, power, mode and correction included, is sent by action
                        // name with JSON null.
                        jsonActions.put(actionGroup.items.get(0).action.name, JSONObject.NULL);
                    }
                    if (jsonActions.length() > 0) {
                        actionObject.put(device.serverId, jsonActions);
                        actionArray.put(actionObject);
                    }
                }
            }

            // Send
            jsonData.put("actions", actionArray);
            if (scene.key != null) {
                jsonData.put("id", scene.key);
            }

            // Create scene
            registerReceiver(loadingReceiver, new IntentFilter("loadingFinished"));
            String ip = "http://" + scene.owner + "/api/scenes";
            Log.w("SCENE", ip);
            RequestSender.INSTANCE.sendJson(1, jsonData, ip, this, this);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(final com.android.volley.VolleyError error) {
        // Any request error shows the same toast; the registered receiver stays until onPause.
        Toast.makeText(this, R.string.cannotAddScene, Toast.LENGTH_SHORT).show();
    }

    public void a(final JSONObject response) {
        
        try {
            // Shows the waiting dialog under the tag "wait"; an IllegalStateException is logged
            // and the dialog is skipped.
            ProgressDialogManager.INSTANCE.show(R.string.addSceneDialog, getSupportFragmentManager(), "wait");
        }
        catch (IllegalStateException ex) {
            Logger.logError(SceneSettingsActivity.class, ex.getMessage(), ex);
        }
    }
}
