/*
 * Walks GuideActivity's setup pages against a gateway started in setup. The guide's bottom bar
 * moves between pages. Each page is a fragment in fragmentContent whose own buttons save or go on.
 * The pick and relayout helpers come from DeviceSettingsActivityTest. Pages are told apart by the
 * left button's label or by the activity a button starts. Saves and downloads run off the main
 * thread, so the tests poll ElanTable, RoomTable, DeviceProvider and the gateway's request log.
 */
package cz.dratemex.ihcmarf.guide;

import static cz.dratemex.ihcmarf.device_schedule.DeviceSettingsActivityTest.pick;
import static cz.dratemex.ihcmarf.device_schedule.DeviceSettingsActivityTest.relayout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.Jobs;
import cz.dratemex.ihcmarf.activity.MainActivity;
import cz.dratemex.ihcmarf.activity.RoomMainActivity;
import cz.dratemex.ihcmarf.activity.RoomMainActivityTest;
import cz.dratemex.ihcmarf.camera.CameraSettingsActivity;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.provider.ElanTable;
import cz.dratemex.ihcmarf.provider.RoomTable;
import cz.dratemex.ihcmarf.scenes.SceneActivity;
import cz.dratemex.ihcmarf.scenes.SceneSettingsActivity;
import stubs.gateway.GatewayStandIn;

/** The setup guide, page by page, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    private GatewayStandIn gateway;
    private GuideActivity guide;

    @Before
    public void open() throws Exception {
        gateway = Jobs.startGateway(true);
        guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /** The guide's own bottom buttons (the step fragments have buttons under the same ids). */
    private void press(int button) {
        guide.findViewById(R.id.bottomControll).findViewById(button).performClick();
        // Idling after each press lets the fragment change finish before the next lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View step() {
        shadowOf(Looper.getMainLooper()).idle();
        // Idles first so that pending fragment transactions are committed; the view belongs to
        // whatever fragment now sits in fragmentContent.
        return guide.getSupportFragmentManager().findFragmentById(R.id.fragmentContent).getView();
    }

    private String leftLabel() {
        return ((TextView) guide.findViewById(R.id.bottomControll).findViewById(R.id.leftButtonText)).getText().toString();
    }

    private Intent started() {
        // Each call takes the next recorded start, so a started activity can be checked only once.
        return shadowOf(guide).getNextStartedActivity();
    }

    @Test
    public void walksThePagesFromGatewayToTheClosingPage() throws Exception {
        press(R.id.leftButton); // start
        // gateway, manually
        press(R.id.leftButton);
        View form = step();
        ((EditText) form.findViewById(R.id.ipName)).setText("Home");
        ((EditText) form.findViewById(R.id.ipAddress)).setText("127.0.0.1");
        ((EditText) form.findViewById(R.id.ipPort)).setText("80");
        form.findViewById(R.id.saveFromGuide).performClick();
        // Waits for the gateway to be stored and for the page to switch to its list.
        Jobs.await(() -> ElanTable.countWithoutPromo() == 1 && step().findViewById(android.R.id.list) != null);
        ListView gateways = (ListView) step().findViewById(android.R.id.list);
        Jobs.await(() -> gateways.getAdapter().getCount() == 1);
        View row = gateways.getAdapter().getView(0, null, gateways);
        // Selects the gateway only if it isn't selected already, because a click would toggle it.
        if (!((CheckBox) row.findViewById(R.id.elan_cbx)).isChecked()) row.findViewById(R.id.container).performClick();
        // The page's own right button goes on and downloads the gateway's data; two rooms arriving
        // marks the end of that.
        step().findViewById(R.id.rightButton).performClick();
        Jobs.await(() -> RoomTable.count() == 2);
        assertEquals("Home", ElanTable.getByIp("127.0.0.1").name);
        // The label turning into addRoom shows the guide has moved to the rooms page.
        assertEquals(guide.getString(R.string.addRoom), leftLabel());

        // rooms
        press(R.id.leftButton);
        form = step();
        ((EditText) form.findViewById(R.id.roomName)).setText("Kitchen");
        pick(form.findViewById(R.id.roomTypeTxt), "kitchen");
        pick(form.findViewById(R.id.selectElan), "127.0.0.1:80");
        form.findViewById(R.id.saveFromGuide).performClick();
        // Three rooms means the two downloaded ones plus Kitchen.
        Jobs.await(() -> RoomTable.count() == 3 && step().findViewById(R.id.rightButton) != null);
        // The room is also sent to the gateway, with its name in the label field.
        assertTrue(gateway.requests.toString().contains("\"label\":\"Kitchen\""));
        step().findViewById(R.id.rightButton).performClick();
        assertEquals(guide.getString(R.string.addElements), leftLabel());

        // devices
        press(R.id.leftButton);
        form = step();
        ((EditText) form.findViewById(R.id.deviceName)).setText("Porch");
        ((EditText) form.findViewById(R.id.deviceAddress)).setText("123456");
        pick(form.findViewById(R.id.deviceActor), "RFSA-61B");
        pick(form.findViewById(R.id.deviceIcon), "light");
        pick(form.findViewById(R.id.selectElan), "127.0.0.1:80");
        form.findViewById(R.id.saveFromGuide).performClick();
        Jobs.await(() -> DeviceProvider.getByName("Porch") != null && step().findViewById(R.id.rightButton) != null);
        assertTrue(gateway.requests.toString().contains("POST /api/devices"));
        step().findViewById(R.id.rightButton).performClick();

        // scenes
        assertEquals(guide.getString(R.string.addScenes), leftLabel());
        press(R.id.leftButton);
        // The scenes page hands over to SceneSettingsActivity instead of showing a form; the right
        // button then moves on without adding a scene.
        assertEquals(SceneSettingsActivity.class.getName(), started().getComponent().getClassName());
        press(R.id.rightButton);

        // favourites
        press(R.id.leftButton);
        ExpandableListView widgets = (ExpandableListView) step().findViewById(R.id.widgetList);
        Jobs.await(() -> widgets.getExpandableListAdapter().getChildrenCount(0) > 0);
        widgets.expandGroup(0);
        // Expanding only changes the adapter; relayout attaches the child rows. Child 1 is the
        // first device, because child 0 is the group's header.
        relayout(widgets);
        TextView first = (TextView) widgets.getChildAt(1).findViewById(R.id.deviceTextCheck);
        String favourite = first.getText().toString();
        first.performClick();
        step().findViewById(R.id.saveFromGuide).performClick();
        // Saving marks the ticked device as busy.
        assertTrue(DeviceProvider.getByName(favourite).busy);

        // finish -> cameras -> intercom -> closing page -> MainActivity
        press(R.id.leftButton);
        assertEquals(guide.getString(R.string.addCameras), leftLabel());
        press(R.id.leftButton);
        assertEquals(CameraSettingsActivity.class.getName(), started().getComponent().getClassName());
        press(R.id.rightButton);
        // Two presses of the right button pass the intercom page and reach the closing page, which
        // hides the bottom bar.
        press(R.id.rightButton);
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.bottomControll).getVisibility());
        // After 4000 ms on the closing page, the guide starts MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aDeviceAddedOnTheDevicesPageGoesIntoThePickedRoom() throws Exception {
        gateway.stop();
        // Swapped for a gateway that already holds rooms and devices; the launcher start of
        // MainActivity then downloads its two rooms.
        gateway = RoomMainActivityTest.startAndStoreGateway();
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Jobs.await(() -> RoomTable.count() == 2);
        // the scenes screen's guide button opens the scenes page; the back box steps to the devices page
        guide = Robolectric.buildActivity(GuideActivity.class, new Intent().putExtra("toPageNo", 3)).setup().get();
        // The back box goes from the scenes page to the devices page.
        guide.findViewById(R.id.controlBoxLeft).performClick();
        press(R.id.leftButton);
        View form = step();
        ((EditText) form.findViewById(R.id.deviceName)).setText("Porch");
        ((EditText) form.findViewById(R.id.deviceAddress)).setText("1F");
        pick(form.findViewById(R.id.deviceActor), "RFSA-61B");
        pick(form.findViewById(R.id.deviceIcon), "light");
        pick(form.findViewById(R.id.selectElan), "127.0.0.1:80");
        // Picking by the room's entry 201 puts the room's name on the field.
        pick(form.findViewById(R.id.selectRoom), "201"); // the row shows the room's name
        assertEquals("Living room", ((TextView) form.findViewById(R.id.selectRoom)).getText().toString());
        form.findViewById(R.id.saveFromGuide).performClick();
        // Adding the device updates the room at the gateway; the page's right button coming back
        // shows the save is done.
        Jobs.await(() -> gateway.requests.toString().contains("POST /api/rooms") && step().findViewById(R.id.rightButton) != null);
        String sent = null;
        // Keeps the last POST /api/rooms, in case an earlier request was sent too.
        for (String request : gateway.requests) if (request.startsWith("POST /api/rooms")) sent = request;
        // The JSON body starts at the first brace of the logged request.
        JSONObject devices = new JSONObject(sent.substring(sent.indexOf('{'))).getJSONObject("devices");
        // the new device joins the room, and the lamp keeps its place on the floorplan
        assertTrue(sent, devices.has(DeviceProvider.getByName("Porch").serverId));
        // Device 101 is already in the room, and its coordinates are sent unchanged.
        assertEquals("[0.25,0.4]", devices.getJSONObject("101").getJSONArray("coordinates").toString());
        RoomMainActivity room = RoomMainActivityTest.openRoom(1);
        // The room screen shows the new device as a tile.
        Jobs.await(() -> RoomMainActivityTest.tile(room, "Porch") != null);
    }

    @Test
    public void gatewayPageFindsTheGatewayBySearch() throws Exception {
        WifiManager wifi = (WifiManager) guide.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        press(R.id.leftButton);
        // The right button on the gateway page starts the automatic search.
        press(R.id.rightButton); // auto
        ListView found = (ListView) step().findViewById(android.R.id.list);
        Jobs.await(() -> found.getAdapter().getCount() > found.getHeaderViewsCount());
        int position = found.getHeaderViewsCount();
        found.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(rename).getView()).setText("Garden house");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Garden house", ElanTable.getByIp("127.0.0.1").name);
        // After renaming, the guide stays on the gateway list.
        assertTrue(step().findViewById(android.R.id.list) != null);
    }

    @Test
    public void sceneScreensGuideButtonOpensTheScenesPage() {
        SceneActivity scenes = Robolectric.buildActivity(SceneActivity.class,
                new Intent().putExtra("fromGuide", true)).setup().get();
        // With fromGuide set, the scene screen's right button starts the guide on the scenes page,
        // which is page 4 of 8.
        scenes.findViewById(R.id.rightButton).performClick();
        Intent next = shadowOf(scenes).getNextStartedActivity();
        guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        assertEquals(guide.getString(R.string.addScenes), leftLabel());
        assertEquals("4/8", ((TextView) guide.findViewById(R.id.counterText)).getText().toString());
    }

    @Test
    public void launcherStartWithNoGatewayOpensTheGuideAndSkipLeadsToARunningMainScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // No gateway is stored, so the launcher start of MainActivity goes straight to the guide.
        guide = Robolectric.buildActivity(GuideActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(guide.getString(R.string.skip), ((TextView) guide.findViewById(R.id.rightButtonText)).getText().toString());
        press(R.id.rightButton);
        MainActivity skipped = Robolectric.buildActivity(MainActivity.class, started()).setup().get();
        // The MainActivity started by skip doesn't send the user back to the guide.
        assertNull(shadowOf(skipped).getNextStartedActivity());
        // Thirty rounds of 100 ms, about 3 seconds, each running the services started so far. The
        // main screen must still not be finishing after that.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Jobs.runStartedServices();
        }
        assertFalse(skipped.isFinishing());
    }
}
