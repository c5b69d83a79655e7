/*
 * Checks that the room screen, started with a room's server id, starts RequestService, fills its
 * grid with that room's devices, and that the left arrow swaps the grid to the other room. Each
 * test stores a fresh gateway as the selected one, and the launcher MainActivity must run first so
 * both rooms are in RoomTable before the room screen is built.
 */
package cz.dratemex.ihcmarf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.Jobs;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.provider.RoomTable;
import stubs.gateway.GatewayStandIn;

/** The room screen a room tile opens, with its room arrows (FragItemSwitch). */
@RunWith(RobolectricTestRunner.class)
public class RoomActivityTest {

    private GatewayStandIn gateway;

    @Before
    public void storeGateway() throws Exception {
        // Reuses RoomMainActivityTest's setup, so this class talks to the same kind of gateway;
        // stopGateway stops it after each test.
        gateway = RoomMainActivityTest.startAndStoreGateway();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    private static List<String> labels(GridView grid) {
        List<String> labels = new ArrayList<>();
        // Reads the Device each tile carries as its tag, and only from tiles the grid has already
        // built as children.
        for (int i = 0; i < grid.getChildCount(); i++) labels.add(((Device) grid.getChildAt(i).getTag()).label);
        return labels;
    }

    @Test
    public void showsTheTappedRoomsDevicesAndTheArrowMovesToTheOtherRoom() throws Exception {
        Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // The first launch installs the gateway's rooms in the background; waiting for both keeps
        // the room screen from opening on an empty table.
        Jobs.await(() -> RoomTable.count() == 2);
        // as RoomTilesFragment opens it for the Living room tile (rooms: Garage, Living room)
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class,
                new Intent().putExtra("actualRoomString", "201")).setup().get();
        assertEquals(RequestService.class.getName(),
                shadowOf(room).peekNextStartedService().getComponent().getClassName());
        GridView grid = (GridView) room.findViewById(R.id.devices);
        // Lamp is in the Living room, so its tile shows the grid was filled for the room named by
        // the extra.
        Jobs.await(() -> labels(grid).contains("Lamp"));
        room.findViewById(R.id.roomLeftButton).performClick();
        // After the arrow, Gate and Ventilation must appear and Lamp must be gone, so the grid was
        // replaced rather than added to.
        Jobs.await(() -> labels(grid).contains("Gate") && labels(grid).contains("Ventilation"));
        assertFalse(labels(grid).contains("Lamp"));
    }
}
