/*
 * Opens the detail screen of each device kind from room 1 and checks both sides of every control.
 * A long tap on the tile, found by label through RoomMainActivityTest.tile, starts
 * ActivityActionDevices. The test presses the screen's buttons and then waits on the gateway,
 * either for a recorded request line or for the state the gateway keeps per device id. It checks
 * the screen through text views and the resource id a drawable was created from. Each detail
 * screen is finished before the next tile in the same room is long-tapped.
 */
package cz.dratemex.ihcmarf.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.Jobs;
import cz.dratemex.ihcmarf.activity.RoomMainActivity;
import cz.dratemex.ihcmarf.activity.RoomMainActivityTest;
import cz.dratemex.ihcmarf.heating.TempScheduleActivityTest;
import stubs.gateway.GatewayStandIn;

/** The detail screen of each device kind, opened by a long tap on the device's tile. */
@RunWith(RobolectricTestRunner.class)
public class ActivityActionDevicesTest {

    private GatewayStandIn gateway;

    @Before
    public void storeGateway() throws Exception {
        gateway = RoomMainActivityTest.startAndStoreGateway();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /** Long-taps the device's tile and opens the detail screen it asks for. */
    private static ActivityActionDevices detail(RoomMainActivity room, String label) throws Exception {
        Jobs.await(() -> RoomMainActivityTest.tile(room, label) != null);
        View tile = RoomMainActivityTest.tile(room, label);
        GridView grid = (GridView) tile.getParent();
        int position = grid.indexOfChild(tile);
        // The grid's long-click listener is called directly. The tile's child index serves as its
        // adapter position, which holds only while the grid's children start at position 0.
        grid.getOnItemLongClickListener().onItemLongClick(grid, tile, position, grid.getItemIdAtPosition(position));
        Intent next = shadowOf(room).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityActionDevices.class, next).setup().get();
    }

    private static String text(ActivityActionDevices screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int icon(ActivityActionDevices screen, int id) {
        // Compares icons by the resource id their drawable was created from, so a state change
        // shows up as a different drawable resource.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void lightScreensSendTheirActionsAndShowTheState() throws Exception {
        RoomMainActivity room = RoomMainActivityTest.openRoom(1);
        ActivityActionDevices lamp = detail(room, "Lamp");
        TempScheduleActivityTest.press(lamp.findViewById(R.id.numberPickerTimedOn).findViewById(R.id.pickerMinuteTop), 1);
        lamp.findViewById(R.id.setTimedOn).performClick();
        // from the 2 s minimum, one minute up
        Jobs.await(() -> gateway.requests.contains("PUT /api/devices/101 {\"delayed on: set time\":62}"));
        lamp.findViewById(R.id.setTimedOff).performClick();
        // Delayed off is sent with a null value, with no time attached.
        Jobs.await(() -> gateway.requests.contains("PUT /api/devices/101 {\"delayed off\":null}"));
        lamp.finish();
        ActivityActionDevices ceiling = detail(room, "Ceiling");
        ceiling.findViewById(R.id.onBtn).performClick();
        Jobs.await(() -> text(ceiling, R.id.brightnessValue).equals("100"));
        // The screen reads 100 before the gateway's stored brightness is checked, so the state is
        // read after the update arrived.
        assertEquals(100, gateway.state("102").getInt("brightness"));
        ceiling.finish();

        ActivityActionDevices white = detail(room, "White");
        white.findViewById(R.id.onOff).performClick();
        Jobs.await(() -> text(white, R.id.brightnessValue).equals("100"));
        // Once this light is on at 100, txtOnOff shows the off string.
        assertEquals(white.getString(R.string.off), text(white, R.id.txtOnOff));
        white.finish();

        ActivityActionDevices strip = detail(room, "Strip");
        strip.findViewById(R.id.onOff).performClick();
        Jobs.await(() -> text(strip, R.id.brightnessValue).equals("100"));
        // Switching the strip on stores red at 255 at the gateway.
        assertEquals(255, gateway.state("103").getInt("red"));
        strip.findViewById(R.id.circus).performClick();
        Jobs.await(() -> gateway.state("103").getBoolean("demo"));
    }

    @Test
    public void shutterAndGateScreensSendTheirCommandsAndShowTheState() throws Exception {
        RoomMainActivity room = RoomMainActivityTest.openRoom(1);

        ActivityActionDevices blinds = detail(room, "Blinds");
        blinds.findViewById(R.id.upBtn).performClick();
        Jobs.await(() -> gateway.state("105").getBoolean("roll up"));
        // The gateway state is checked first, then the screen is polled until its shutter icon is
        // the up drawable.
        Jobs.await(() -> icon(blinds, R.id.shuttersState) == R.drawable.zaluzie_nahore);
        blinds.finish();

        ActivityActionDevices gate = detail(room, "Gate");
        assertEquals("Gate", text(gate, R.id.deviceName));
        gate.findViewById(R.id.openBtn).performClick();
        // The open command goes out as a PUT whose value is null.
        Jobs.await(() -> gateway.requests.contains("PUT /api/devices/106 {\"open\":null}"));
        // the gate reports its doors open
        gateway.changeState("106", "doors", 1);
        // The state change is pushed from the gateway side, so the icon can only follow from the
        // screen picking up the new state.
        Jobs.await(() -> icon(gate, R.id.open) == R.drawable.otevreno_on);
    }

    @Test
    public void climateScreensSendTheirSettingsAndShowTheState() throws Exception {
        RoomMainActivity room = RoomMainActivityTest.openRoom(1);

        ActivityActionDevices valve = detail(room, "Radiator valve");
        valve.findViewById(R.id.controlBoxRight).performClick();
        valve.findViewById(R.id.sensPlus).performClick();
        valve.findViewById(R.id.timePlus).performClick();
        // Each plus tap moves one step: sensitivity shows 2 and time shows 20, and the gateway
        // stores sensitivity 2.
        Jobs.await(() -> text(valve, R.id.sensValue).equals("2") && text(valve, R.id.sensTime).equals("20"));
        assertEquals(2, gateway.state("108").getInt("open window sensitivity"));
        valve.finish();

        ActivityActionDevices area = detail(room, "Living heating");
        area.findViewById(R.id.title_comfort).performClick();
        area.findViewById(R.id.mode3Press).performClick();
        Jobs.await(() -> icon(area, R.id.mode_comfort) == R.drawable.topeni_komfort_on
                && icon(area, R.id.mode3) == R.drawable.manual_on);
        // For this pair of taps the gateway stores mode 4.
        assertEquals(4, gateway.state("109").getInt("mode"));
        // no holiday schedule: the holiday control is refused
        area.findViewById(R.id.mode2Press).performClick();
        assertTrue(ShadowToast.showedToast(area.getString(R.string.heat_cool_area_no_holiday_schedule)));
        area.finish();

        ActivityActionDevices nilan = detail(room, "Ventilation");
        nilan.findViewById(R.id.heatClimmUp).performClick();
        nilan.findViewById(R.id.climModeAutoBtn).performClick();
        nilan.findViewById(R.id.climSettHighBtn).performClick();
        Jobs.await(() -> text(nilan, R.id.climmHeatSet).equals("22°C"));
        // One up tap shows 22°C. The auto and high buttons leave the gateway with mode 3 and fan
        // speed 3.
        Jobs.await(() -> gateway.state("110").getInt("mode") == 3 && gateway.state("110").getInt("speed fan") == 3);
    }
}
