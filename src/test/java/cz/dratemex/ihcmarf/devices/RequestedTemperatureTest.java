/*
 * Drives the requested-temperature dial on two detail screens and checks what reaches the gateway.
 * A room screen is opened against the gateway stored in setup. Its tile is long-tapped, and the
 * detail activity is built from the intent the room started. The dial is then pressed and released
 * at one point, after which the shown value and the gateway's device state are compared.
 */
package cz.dratemex.ihcmarf.devices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.Jobs;
import cz.dratemex.ihcmarf.activity.RoomMainActivity;
import cz.dratemex.ihcmarf.activity.RoomMainActivityTest;
import stubs.gateway.GatewayStandIn;

/** The requested-temperature dial of the valve and heating-area detail screens. */
@RunWith(RobolectricTestRunner.class)
public class RequestedTemperatureTest {

    /**
     * Started in storeGateway and stopped in stopGateway, so each test gets its own gateway with
     * the stored rooms and devices.
     */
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
        // Tiles appear only after the room's data loads off the main thread, so the lookup is
        // polled before it is used.
        Jobs.await(() -> RoomMainActivityTest.tile(room, label) != null);
        View tile = RoomMainActivityTest.tile(room, label);
        GridView grid = (GridView) tile.getParent();
        int position = grid.indexOfChild(tile);
        // Calls the grid's long-click listener directly, using the tile's own position and the
        // adapter's id for it, just as a real long tap on that tile would.
        grid.getOnItemLongClickListener().onItemLongClick(grid, tile, position, grid.getItemIdAtPosition(position));
        // The room only records the intent it starts; building the detail activity from that
        // intent keeps whatever extras name the device.
        Intent next = shadowOf(room).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityActionDevices.class, next).setup().get();
    }

    /** Drags the dial's thumb to the ring's right-hand point (three quarters along the arc) and lets go. */
    private static void turnDial(ActivityActionDevices screen) throws Exception {
        // once the screen shows the device's values
        Jobs.await(() -> !text(screen, R.id.tempValue).isEmpty());
        View dial = screen.findViewById(R.id.temp);
        // The rightmost pixel at half the height is the ring's right-hand point.
        float x = dial.getWidth() - 1, y = dial.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Lifting the finger at the same point with no move events in between, so the dial has to
        // set its value from the down and up positions alone.
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(ActivityActionDevices screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void dialsSetTheRequestedTemperatureAtTheGateway() throws Exception {
        RoomMainActivity room = RoomMainActivityTest.openRoom(1);

        ActivityActionDevices valve = detail(room, "Radiator valve");
        turnDial(valve);
        // 220 of the arc's 260 degrees of 0-35 °C in 0.5 steps
        assertEquals("29.5", text(valve, R.id.tempValue));
        // The new value is sent to the gateway asynchronously, so the test polls the valve's
        // stored state until it matches the dial.
        Jobs.await(() -> gateway.state("108").getDouble("requested temperature") == 29.5);
        valve.finish();

        ActivityActionDevices area = detail(room, "Living heating");
        turnDial(area);
        // the area's mode 2 starts at 19 °C; the dial adds a correction of -5 to +5
        assertEquals("22.5", text(area, R.id.tempValue));
        // The gateway stores the area's correction, not the shown temperature. 220/260 of the
        // 10-degree span is about 8.46, and -5 + 8.46 rounds to 3.5, which the screen adds to 19
        // to show 22.5.
        Jobs.await(() -> gateway.state("109").getDouble("correction") == 3.5);
    }
}
