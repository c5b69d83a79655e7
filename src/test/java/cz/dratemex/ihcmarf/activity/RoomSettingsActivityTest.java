/*
 * Exercises room management on settings item 2: adding a room with a type, gateway and floorplan,
 * giving it a device, renaming it, deleting it, and refusing empty or taken names. Each step is
 * checked both in RoomTable and in the POST or DELETE requests the gateway received. After the
 * add, the test keeps the Intent the screen started and rebuilds RoomSettingsActivity from it
 * before each later stage, so each stage runs on a freshly loaded list. The pick and relayout
 * helpers are shared with DeviceSettingsActivityTest.
 */
package cz.dratemex.ihcmarf.activity;

import static cz.dratemex.ihcmarf.device_schedule.DeviceSettingsActivityTest.pick;
import static cz.dratemex.ihcmarf.device_schedule.DeviceSettingsActivityTest.relayout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.json.JSONObject;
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
import cz.dratemex.ihcmarf.device_schedule.DeviceSettingsActivityTest;
import cz.dratemex.ihcmarf.model.Room;
import cz.dratemex.ihcmarf.provider.RoomTable;
import stubs.gateway.GatewayStandIn;

/** Room management: settings item 2. */
@RunWith(RobolectricTestRunner.class)
public class RoomSettingsActivityTest {

    private GatewayStandIn gateway;

    @Before
    public void storeGateway() throws Exception {
        gateway = RoomMainActivityTest.startAndStoreGateway();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    private static void idle() {
        // Runs pending main looper tasks, such as fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RoomEditFragment rooms(RoomSettingsActivity screen) throws Exception {
        RoomEditFragment rooms = (RoomEditFragment) screen.getSupportFragmentManager().findFragmentById(R.id.roomSettings);
        // Waits until the fragment has loaded its rooms and floorplan entries; until then the list
        // and pickers are not ready to use.
        Jobs.await(() -> rooms.rooms.size() > 0 && rooms.floorplanEntries != null);
        return rooms;
    }

    /** The row of the room list whose text shows the label. */
    private static View row(ExpandableListView list, String label, int id) {
        // Lays the list out first so its rows exist as children. The id names which TextView to
        // read, because group rows and device rows use different ones.
        relayout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(id);
            if (text != null && label.equals(text.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + label);
    }

    private static View addForm(RoomSettingsActivity screen) {
        // The add form arrives through a fragment transaction; idling commits it before the lookup
        // by the tag add.
        idle();
        return screen.getSupportFragmentManager().findFragmentByTag("add").getView();
    }

    private static String lastPost(GatewayStandIn gateway) {
        String sent = null;
        // Keeps the last POST to /api/rooms and returns its body from the first brace. With no
        // such POST, sent stays null and the substring call throws.
        for (String request : gateway.requests) if (request.startsWith("POST /api/rooms")) sent = request;
        return sent.substring(sent.indexOf('{'));
    }

    @Test
    public void addsARoomGivesItDevicesEditsAndDeletesIt() throws Exception {
        RoomSettingsActivity screen = (RoomSettingsActivity) DeviceSettingsActivityTest.openSettingsItem(2);
        rooms(screen).getView().findViewById(R.id.add).performClick();
        View form = addForm(screen);
        ((EditText) form.findViewById(R.id.roomName)).setText("Kitchen");
        pick(form.findViewById(R.id.roomTypeTxt), "kitchen");
        pick(form.findViewById(R.id.selectElan), "127.0.0.1:80");
        pick(form.findViewById(R.id.roomFloorplanTxt), "ground");
        form.findViewById(R.id.save).performClick();
        // A third row, next to the gateway's two rooms, shows the new room was stored.
        Jobs.await(() -> RoomTable.count() == 3);
        JSONObject sent = new JSONObject(lastPost(gateway));
        // The label and type go under room info, and the floorplan image under floorplan.
        assertEquals("{\"label\":\"Kitchen\",\"type\":\"kitchen\"}", sent.getJSONObject("room info").toString());
        assertEquals("{\"image\":\"ground\"}", sent.getJSONObject("floorplan").toString());
        // Saving starts RoomSettingsActivity again, and that Intent is reused to rebuild the
        // screen for each later stage.
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(RoomSettingsActivity.class.getName(), back.getComponent().getClassName());

        // devices: open the room, check the lamp, save
        screen = Robolectric.buildActivity(RoomSettingsActivity.class, back).setup().get();
        RoomEditFragment edit = rooms(screen);
        View group = row(edit.roomList, "Kitchen", R.id.roomItemText);
        // The child index plus the first visible position gives the adapter position the item
        // click needs.
        int position = edit.roomList.indexOfChild(group) + edit.roomList.getFirstVisiblePosition();
        // Clicking the group expands it, so its device rows get laid out.
        edit.roomList.performItemClick(group, position, edit.roomList.getItemIdAtPosition(position));
        ((CheckedTextView) row(edit.roomList, "Lamp", R.id.deviceTextCheck).findViewById(R.id.deviceTextCheck)).performClick();
        edit.getView().findViewById(R.id.save).performClick();
        // Saving the devices is also a POST to /api/rooms; the wait holds until one carries the
        // lamp's id 101, and the id in that body names the new room on the gateway.
        Jobs.await(() -> lastPost(gateway).contains("\"101\""));
        String id = new JSONObject(lastPost(gateway)).getString("id");
        // the lamp keeps its place on the floorplan, which the kitchen shares with the living room
        assertEquals("{\"101\":{\"coordinates\":[0.25,0.4]}}", new JSONObject(lastPost(gateway)).getJSONObject("devices").toString());

        // edit: the expanded room opens in the form
        screen = Robolectric.buildActivity(RoomSettingsActivity.class, back).setup().get();
        edit = rooms(screen);
        group = row(edit.roomList, "Kitchen", R.id.roomItemText);
        position = edit.roomList.indexOfChild(group) + edit.roomList.getFirstVisiblePosition();
        edit.roomList.performItemClick(group, position, edit.roomList.getItemIdAtPosition(position));
        edit.getView().findViewById(R.id.edit).performClick();
        form = addForm(screen);
        ((EditText) form.findViewById(R.id.roomName)).setText("Kitchen 2");
        form.findViewById(R.id.save).performClick();
        // Both lookups repeat on each poll, because the row may not be stored yet.
        Jobs.await(() -> RoomTable.getRoomByServerId(id) != null && "Kitchen 2".equals(RoomTable.getRoomByServerId(id).label));

        // delete: long press the room and confirm
        screen = Robolectric.buildActivity(RoomSettingsActivity.class, back).setup().get();
        edit = rooms(screen);
        group = row(edit.roomList, "Kitchen 2", R.id.roomItemText);
        position = edit.roomList.indexOfChild(group) + edit.roomList.getFirstVisiblePosition();
        // The long-click listener is called directly, with id 0; the confirm dialog's positive
        // button then deletes the room.
        edit.roomList.getOnItemLongClickListener().onItemLongClick(edit.roomList, group, position, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.await(() -> RoomTable.count() == 2);
        // The delete must reach the gateway under the same id the device POST carried.
        assertTrue(gateway.requests.toString().contains("DELETE /api/rooms/" + id));
    }

    @Test
    public void refusesAnEmptyOrUsedRoomName() throws Exception {
        RoomSettingsActivity screen = (RoomSettingsActivity) DeviceSettingsActivityTest.openSettingsItem(2);
        rooms(screen).getView().findViewById(R.id.add).performClick();
        View form = addForm(screen);
        // Only the gateway is picked, so the empty name is the reason for the refusal.
        pick(form.findViewById(R.id.selectElan), "127.0.0.1:80");
        form.findViewById(R.id.save).performClick();
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.hintForRoom)));
        ((EditText) form.findViewById(R.id.roomName)).setText("garage");
        form.findViewById(R.id.save).performClick();
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.nameExist)));
        // Neither refusal may send anything to the gateway.
        assertFalse(gateway.requests.toString().contains("POST /api/rooms"));
    }
}
