/*
 * Covers scenes end to end: the scene list reached as item 3 of settings, the editor for new and
 * existing scenes, its per-device dialogs and the action list fragment. openScenes launches the
 * main screen twice, waiting after the first launch for the install to store one scene, then
 * clicks through settings. next pops each started intent and builds that activity with setup, so
 * every screen here is fully set up. Saves and deletes are checked against the gateway's recorded
 * requests, whose JSON text must match exactly, including the order of the actions.
 */
package cz.dratemex.ihcmarf.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.Jobs;
import cz.dratemex.ihcmarf.activity.MainActivity;
import cz.dratemex.ihcmarf.activity.RoomMainActivityTest;
import cz.dratemex.ihcmarf.activity.SettingsActivity2;
import cz.dratemex.ihcmarf.common.UiResources;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.Scene;
import cz.dratemex.ihcmarf.view.CircularSeekBar;
import cz.dratemex.ihcmarf.provider.SceneTable;
import stubs.gateway.GatewayStandIn;

/** Create, edit and delete scenes: settings item 3, the scene list and the scene editor. */
@RunWith(RobolectricTestRunner.class)
public class SceneActivityTest {

    private GatewayStandIn gateway;

    @Before
    public void storeGateway() throws Exception {
        // Same stored-gateway setup as the room tests, stopped after each test.
        gateway = RoomMainActivityTest.startAndStoreGateway();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /** Runs the install from the main screen and opens settings item 3, the scene list. */
    private static SceneActivity openScenes() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        // A single stored scene marks the end of the install here.
        Jobs.await(() -> SceneTable.getAllScenes().size() == 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        main.findViewById(R.id.settingsBtn).performClick();
        SettingsActivity2 settings = next(main, SettingsActivity2.class);
        ListView items = (ListView) settings.findViewById(R.id.settingsList);
        // Settings item 3 is the scene list; its index is passed as both position and id.
        items.performItemClick(items.getChildAt(3), 3, 3);
        return next(settings, SceneActivity.class);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The next started intent must target the requested class, or the test fails before
        // anything is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the device row labelled so in the editor's device list. */
    private static void tapDevice(SceneSettingsActivity editor, String label) throws Exception {
        ExpandableListView list = (ExpandableListView) editor.findViewById(R.id.sceneList);
        // Group 0 holds the devices; it is expanded and its children waited for before the label
        // is looked for.
        list.expandGroup(0);
        Jobs.await(() -> list.getExpandableListAdapter().getChildrenCount(0) > 0);
        for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(0); i++) {
            if (label.equals(((Device) list.getExpandableListAdapter().getChild(0, i)).label)) {
                // Selecting the flat position of the matching child scrolls it into view, since
                // only laid-out rows can be clicked.
                list.setSelection(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, i)));
            }
        }
        // row returns a list position, so the first visible position is subtracted to reach the
        // child view that is clicked.
        Jobs.await(() -> row(list, label) >= 0);
        int at = row(list, label);
        list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, 0);
    }

    private static int row(ExpandableListView list, String label) {
        // Returns the flat list position of the laid-out row tagged with the Device labelled so,
        // or -1 while no such row is on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof Device && label.equals(((Device) tag).label)) return list.getFirstVisiblePosition() + i;
        }
        return -1;
    }

    /** The row of the scene list showing the scene labelled so, or null. */
    private static View sceneRow(SceneActivity scenes, String label) {
        ListView list = (ListView) scenes.findViewById(R.id.roomList);
        // Only laid-out rows are searched, so callers wait until this returns a row.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof Scene && label.equals(((Scene) tag).label)) return list.getChildAt(i);
        }
        return null;
    }

    private static SceneSettingsActivity openAdd(SceneActivity scenes, String name) throws Exception {
        scenes.findViewById(R.id.addRoom).performClick();
        SceneSettingsActivity editor = next(scenes, SceneSettingsActivity.class);
        ((EditText) editor.findViewById(R.id.addSceneNameEdit)).setText(name);
        // The gateway is picked from a list dialog, whose first row is the single stored Elan.
        editor.findViewById(R.id.selectElan).performClick();
        Jobs.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView elans = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        elans.performItemClick(elans.getChildAt(0), 0, 0);
        return editor;
    }

    /** Taps the device in the editor and waits for its scene dialog. */
    private static Dialog deviceDialog(SceneSettingsActivity editor, String label) throws Exception {
        // The dialog shown before the tap is kept so the wait can tell when a new one appears; if
        // the tap opens none, the wait fails.
        Dialog before = ShadowDialog.getLatestDialog();
        tapDevice(editor, label);
        Jobs.await(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void addsEditsAndDeletesAScene() throws Exception {
        SceneActivity scenes = openScenes();
        SceneSettingsActivity editor = openAdd(scenes, "Night");
        Dialog lamp = deviceDialog(editor, "Lamp");
        // In the Lamp dialog, on is chosen and controlBoxLeft confirms it.
        lamp.findViewById(R.id.on).performClick();
        lamp.findViewById(R.id.controlBoxLeft).performClick();
        Dialog ceiling = deviceDialog(editor, "Ceiling");
        ((CircularSeekBar) ceiling.findViewById(R.id.brightness)).setProgress(4);
        // The progress of 4 set on the circular bar above is sent as brightness 40, as the request
        // below shows.
        ceiling.findViewById(R.id.controlBoxLeft).performClick();
        editor.findViewById(R.id.add).performClick();
        // The editor finishes once the save is through; only then is the request checked.
        Jobs.await(() -> editor.isFinishing());
        // Ceiling (102) comes first in the actions even though the Lamp was set first.
        assertTrue(gateway.requests.contains(
                "POST /api/scenes {\"label\":\"Night\",\"actions\":[{\"102\":{\"brightness\":40}},{\"101\":{\"on\":true}}]}"));

        // edit: rename it, go on to its actions and save from there
        Jobs.await(() -> sceneRow(scenes, "Night") != null);
        ListView list = (ListView) scenes.findViewById(R.id.roomList);
        View night = sceneRow(scenes, "Night");
        // Tapping the row opens the editor for that scene.
        list.performItemClick(night, list.indexOfChild(night), 0);
        SceneSettingsActivity edit = next(scenes, SceneSettingsActivity.class);
        ((EditText) edit.findViewById(R.id.addSceneNameEdit)).setText("Late");
        // controlBoxRight moves from the name page to the action list, where the same button then
        // saves.
        edit.findViewById(R.id.controlBoxRight).performClick();
        Jobs.await(() -> edit.getSupportFragmentManager().findFragmentById(R.id.sceneContent) instanceof SceneAddFragment);
        // looks through the scene's devices in the gallery
        Gallery gallery = (Gallery) edit.findViewById(R.id.sceneAddGallery);
        // Moving to gallery item 1 shows the scene's second device before saving; both actions
        // must come back unchanged.
        gallery.setSelection(1);
        edit.findViewById(R.id.controlBoxRight).performClick();
        Jobs.await(() -> edit.isFinishing());
        // The key from the row's tag is added to the body as id, after the actions.
        String id = ((Scene) night.getTag()).key;
        assertTrue(gateway.requests.contains("POST /api/scenes {\"label\":\"Late\",\"actions\":"
                + "[{\"102\":{\"brightness\":40}},{\"101\":{\"on\":true}}],\"id\":\"" + id + "\"}"));

        // delete: long press, confirm
        Jobs.await(() -> sceneRow(scenes, "Late") != null);
        View late = sceneRow(scenes, "Late");
        // The long press opens the delete confirmation, whose positive button deletes.
        late.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Back to the one installed scene once the delete is done.
        Jobs.await(() -> SceneTable.getAllScenes().size() == 1);
        assertTrue(gateway.requests.contains("DELETE /api/scenes/" + id));
    }

    /** The current device's first action group of the type. */
    private static int group(SceneAddFragment actions, ActionType type) {
        // Walks the current device's action groups and returns the first of the type, failing the
        // test if there is none.
        for (int i = 0; i < actions.deviceAdapter.getGroupCount(); i++) {
            if (actions.deviceAdapter.getAction(i).type == type) return i;
        }
        throw new AssertionError("no " + type);
    }

    @Test
    public void aTimersTimeIsTitledAsThatTimerInTheActionList() {
        // Each timer's set-time label must begin with that timer's own translated title.
        assertTrue(UiResources.translateAction("delayed on: set time").startsWith(UiResources.translateAction("delayed on")));
        assertTrue(UiResources.translateAction("delayed off: set time").startsWith(UiResources.translateAction("delayed off")));
    }

    @Test
    public void anActionsOnOffButtonsAndSliderSetItsValue() throws Exception {
        SceneActivity scenes = openScenes();
        Jobs.await(() -> sceneRow(scenes, "Evening") != null);
        ListView list = (ListView) scenes.findViewById(R.id.roomList);
        View evening = sceneRow(scenes, "Evening");
        list.performItemClick(evening, list.indexOfChild(evening), 0);
        SceneSettingsActivity edit = next(scenes, SceneSettingsActivity.class);
        edit.findViewById(R.id.controlBoxRight).performClick();
        Jobs.await(() -> edit.getSupportFragmentManager().findFragmentById(R.id.sceneContent) instanceof SceneAddFragment);
        SceneAddFragment actions = (SceneAddFragment) edit.getSupportFragmentManager().findFragmentById(R.id.sceneContent);
        // the Lamp comes first and is on; a tap on a checked button keeps it checked
        int lamp = group(actions, ActionType.onOff);
        View onOff = actions.deviceAdapter.getChildView(lamp, 0, true, null, actions.deviceList);
        CheckedTextView on = (CheckedTextView) onOff.findViewById(R.id.itemSceneOn);
        CheckedTextView off = (CheckedTextView) onOff.findViewById(R.id.itemSceneOff);
        on.performClick();
        assertTrue(on.isChecked() && !off.isChecked());
        // Off is tapped twice: tapping a button that is already checked keeps it checked rather
        // than clearing it.
        off.performClick();
        off.performClick();
        assertTrue(off.isChecked() && !on.isChecked());
        // The action's stored value follows the buttons: false for off.
        assertEquals(false, actions.deviceAdapter.getAction(lamp).items.get(0).value);

        ((Gallery) edit.findViewById(R.id.sceneAddGallery)).setSelection(1);
        // Gallery item 1 is Ceiling; the wait covers the fragment switching its current device.
        Jobs.await(() -> "Ceiling".equals(actions.currentDevice.label));
        int ceiling = group(actions, ActionType.brightness);
        SeekBar slider = (SeekBar) actions.deviceAdapter.getChildView(ceiling, 0, true, null, actions.deviceList)
                .findViewById(R.id.sceneSeekbar);
        // The slider's progress is stored as the action's value in text form, so 50 becomes "50".
        slider.setProgress(50);
        assertEquals("50", actions.deviceAdapter.getAction(ceiling).items.get(0).value);
    }

    @Test
    public void refusesAnEmptyOrTakenName() throws Exception {
        SceneActivity scenes = openScenes();
        // An empty name, with one Lamp action set.
        SceneSettingsActivity editor = openAdd(scenes, "");
        Dialog lamp = deviceDialog(editor, "Lamp");
        lamp.findViewById(R.id.on).performClick();
        lamp.findViewById(R.id.controlBoxLeft).performClick();
        editor.findViewById(R.id.add).performClick();
        assertTrue(ShadowToast.showedToast(editor.getString(R.string.pleaseAddName)));
        // Moving on to the action list with an empty name is refused too: a second toast, and the
        // settings fragment stays shown.
        editor.findViewById(R.id.controlBoxRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two toasts in all: the refused add and the refused move.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.sceneContent) instanceof SceneSettingsFragment);
        // the names are compared regardless of case
        ((EditText) editor.findViewById(R.id.addSceneNameEdit)).setText("evening");
        // "evening" differs from the stored Evening only in case and is refused as taken.
        editor.findViewById(R.id.add).performClick();
        assertTrue(ShadowToast.showedToast(editor.getString(R.string.nameExist)));
        shadowOf(Looper.getMainLooper()).idle();
        // No POST was recorded at all, so neither refused save reached the gateway.
        assertFalse(gateway.requests.toString().contains("POST"));
    }
}
