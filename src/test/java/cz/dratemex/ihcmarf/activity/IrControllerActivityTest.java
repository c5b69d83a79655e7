/*
 * Drives the room screen into the TV's remote against a GatewayStandIn that logs each request as
 * one text line of method, path and body. The shared RoomMainActivityTest helpers start and store
 * the gateway before each test and open the room. The test then taps the TV tile and builds
 * IrControllerActivity from the intent the room started. It presses keys and reads the request
 * log, and the After method stops the gateway once each test is done.
 */
package cz.dratemex.ihcmarf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.Jobs;
import stubs.gateway.GatewayStandIn;

/** IR remote controls: the TV's remote, opened by a tap on its tile. */
@RunWith(RobolectricTestRunner.class)
public class IrControllerActivityTest {

    private GatewayStandIn gateway;

    @Before
    public void storeGateway() throws Exception {
        gateway = RoomMainActivityTest.startAndStoreGateway();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    @Test
    public void tappingTheTvOpensItsRemoteAndAKeySendsItsAction() throws Exception {
        RoomMainActivity room = RoomMainActivityTest.openRoom(1);
        Jobs.await(() -> RoomMainActivityTest.tile(room, "TV") != null);
        View tile = RoomMainActivityTest.tile(room, "TV");
        // The tile sits inside a GridView, so the click goes through the grid's item listener with
        // the tile's own position and id, as a real tap on the grid would.
        GridView grid = (GridView) tile.getParent();
        int position = grid.indexOfChild(tile);
        grid.performItemClick(tile, position, grid.getItemIdAtPosition(position));
        Intent next = shadowOf(room).getNextStartedActivity();
        // The room is expected to start the remote itself; getNextStartedActivity takes that
        // intent off the room's queue, and it is then used to build the remote.
        assertEquals(IrControllerActivity.class.getName(), next.getComponent().getClassName());
        IrControllerActivity remote = Robolectric.buildActivity(IrControllerActivity.class, next).setup().get();
        remote.findViewById(R.id.volUpBtn).performClick();
        remote.findViewById(R.id.onOffBtn).performClick();
        // Waits on the request of the key pressed second; volume up was pressed first, so once
        // power off is logged its request is expected to be there too.
        Jobs.await(() -> gateway.requests.contains("PUT /api/devices/111 {\"power_off\":null}"));
        assertTrue(gateway.requests.contains("PUT /api/devices/111 {\"volume_up\":null}"));
        // a key the TV has not learned sends nothing
        remote.findViewById(R.id.muteBtn).performClick();
        Jobs.await(() -> true);
        // The check searches the whole log as text, so a mute request under any path or body would
        // fail the test.
        assertFalse(gateway.requests.toString().contains("mute"));
    }
}
