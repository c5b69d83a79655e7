/*
 * Opens a room screen from the rooms page of the main screen and checks device tiles, the
 * gateway's recorded requests, voice results and room paging. Every test starts from a gateway
 * server stored as the selected Elan. openRoom launches twice, once for the install and once for a
 * fresh main screen, then taps a room in the grid and returns the RoomMainActivity that the tap
 * started. Switching and refreshing happen off the main thread, so the assertions wait through
 * Jobs.await on the server's device states and on the tiles. startAndStoreGateway is public and
 * static so the heating and scene tests reuse the same setup.
 */
package cz.dratemex.ihcmarf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.Jobs;
import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.model.Room;
import cz.dratemex.ihcmarf.model.RoomType;
import cz.dratemex.ihcmarf.common.DeviceIcons;
import cz.dratemex.ihcmarf.provider.ElanTable;
import cz.dratemex.ihcmarf.provider.RoomTable;
import cz.dratemex.ihcmarf.voice.VoicePopUp;
import stubs.gateway.GatewayStandIn;

/** Browse rooms, tap a tile, voice: from the rooms page of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RoomMainActivityTest {

    private GatewayStandIn gateway;

    @Before
    public void storeGateway() throws Exception {
        gateway = startAndStoreGateway();
    }

    /** The gateway stand-in, stored as the selected gateway (as MainActivityTest does). */
    public static GatewayStandIn startAndStoreGateway() throws Exception {
        // Same order as MainActivityTest: the server comes first, then the Elan row is saved and
        // marked selected. The caller owns the returned server and has to stop it.
        GatewayStandIn gateway = Jobs.startGateway();
        Elan elan = new Elan();
        elan.name = "Home";
        elan.elanType = "rf";
        elan.ip = "127.0.0.1";
        elan.port = 80;
        ElanTable.save(elan);
        elan.selected = true;
        ElanTable.updateSelected(elan);
        return gateway;
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /** Starts the program, waits for the install and taps the room at the position on the rooms page. */
    public static RoomMainActivity openRoom(int position) throws Exception {
        // One launcher intent is shared by both launches.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // This first launch only sets off the install and is not kept.
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Two rooms in the table mark the end of the install.
        Jobs.await(() -> RoomTable.count() == 2);
        // A fresh main screen built after the install, whose rooms page lists the stored rooms.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        GridView rooms = (GridView) main.findViewById(R.id.roomListMain);
        // The grid fills in the background; both rooms must be laid out as children before
        // getChildAt(position) returns a view.
        Jobs.await(() -> rooms.getAdapter() != null && rooms.getChildCount() == 2);
        // position is passed as both item position and id. Rooms are in label order, so 0 opens
        // Garage and 1 opens Living room. The intent this click starts is checked to target
        // RoomMainActivity and is then used to build the returned screen.
        rooms.performItemClick(rooms.getChildAt(position), position, position);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RoomMainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RoomMainActivity.class, next).setup().get();
    }

    /** The device tile labelled so on the room pages built so far, or null. */
    public static View tile(RoomMainActivity room, String label) {
        // Only pages the ViewPager has created as children are searched, and only tiles their
        // grids have laid out, so a tile off screen is not found on this call.
        for (int p = 0; p < room.pager.getChildCount(); p++) {
            GridView grid = (GridView) room.pager.getChildAt(p).findViewById(R.id.devices);
            for (int i = 0; i < grid.getChildCount(); i++) {
                View tile = grid.getChildAt(i);
                // Tiles are matched by the Device stored as their tag, not by the text they show.
                if (tile.getTag() instanceof Device && label.equals(((Device) tile.getTag()).label)) return tile;
            }
        }
        // scrolls each page on by a screen, as a user looking for the tile would
        for (int p = 0; p < room.pager.getChildCount(); p++) {
            GridView grid = (GridView) room.pager.getChildAt(p).findViewById(R.id.devices);
            // The selection moves one screen on and wraps through the modulo. With 12 tiles and
            // positions 0 to 7 visible, it goes to 8; with 8 to 11 visible, it goes to 12 % 12 =
            // 0. Callers poll tile() inside Jobs.await, so repeated rounds bring every tile into
            // view.
            if (grid.getCount() > 0) grid.setSelection((grid.getLastVisiblePosition() + 1) % grid.getCount());
        }
        return null;
    }

    private static void tap(View tile) {
        GridView grid = (GridView) tile.getParent();
        // The tile's index among the grid's children serves as the item position, and the
        // adapter's id at that position goes with it.
        int position = grid.indexOfChild(tile);
        grid.performItemClick(tile, position, grid.getItemIdAtPosition(position));
    }

    private static int icon(View tile) {
        // Reads which drawable resource the tile's icon was created from, so it can be compared
        // with the entries of DeviceIcons.
        return shadowOf(((ImageView) tile.findViewById(R.id.deviceIcon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingATileSwitchesTheDeviceAndTheTileShowsIt() throws Exception {
        // Position 1 opens Living room, whose tiles include Lamp.
        RoomMainActivity room = openRoom(1);
        Jobs.await(() -> tile(room, "Lamp") != null);
        tap(tile(room, "Lamp"));
        // First the server's stored state of device 101 must turn on, then the exact request body
        // that did it is checked.
        Jobs.await(() -> gateway.state("101").getBoolean("on"));
        assertTrue(gateway.requests.contains("PUT /api/devices/101 {\"on\":true}"));
        // The tile refreshes later, and its icon has to become index 1 of the light icons.
        Jobs.await(() -> icon(tile(room, "Lamp")) == DeviceIcons.get("light")[1]);
    }

    @Test
    public void tappingASensorWithoutActionsSendsNothing() throws Exception {
        RoomMainActivity room = openRoom(1);
        Jobs.await(() -> tile(room, "Thermometer") != null);
        tap(tile(room, "Thermometer"));
        // No request is awaited here, so idling the main looper runs any queued tap handling
        // before the check that no PUT for device 107 was recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(gateway.requests.toString().contains("PUT /api/devices/107"));
    }

    @Test
    public void lockedAndAutomaticDevicesAreRefused() throws Exception {
        RoomMainActivity room = openRoom(1);
        // The flag is changed on the server, and the test waits until the tile's Device reports
        // automatic, so the app has picked it up before the tap.
        gateway.changeState("101", "automat", true);
        Jobs.await(() -> tile(room, "Lamp") != null && ((Device) tile(room, "Lamp").getTag()).isAutomatic());
        tap(tile(room, "Lamp"));
        assertTrue(ShadowToast.showedToast(room.getString(R.string.automat_is_on)));
        gateway.changeState("101", "automat", false);
        gateway.changeState("101", "locked", true);
        Jobs.await(() -> ((Device) tile(room, "Lamp").getTag()).isLocked());
        // The locked Lamp's tap has no check of its own; the final checks show that neither this
        // tap nor the automatic one sent a PUT for 101.
        tap(tile(room, "Lamp"));
        // a tap on a free device after it goes through
        tap(tile(room, "Ceiling"));
        // Waiting for Ceiling's request, which comes after the Lamp taps, gives any Lamp request
        // time to arrive before the negative checks.
        Jobs.await(() -> gateway.state("102").getInt("brightness") == 100);
        assertFalse(gateway.state("101").getBoolean("on"));
        assertFalse(gateway.requests.toString().contains("PUT /api/devices/101"));
    }

    @Test
    public void voiceWordsSwitchTheNamedDevices() throws Exception {
        // The voice setting is keyed by a string resource in AppPreferences; the finally block
        // turns it off again for the tests that follow.
        String voiceControl = RuntimeEnvironment.getApplication().getString(R.string.voiceControl);
        AppPreferences.INSTANCE.putBoolean(voiceControl, true);
        try {
            RoomMainActivity room = openRoom(1);
            // With voice on, opening the room starts the VoicePopUp service; peek leaves that
            // intent in the queue.
            assertEquals(VoicePopUp.class.getName(),
                    shadowOf(room).peekNextStartedService().getComponent().getClassName());
            // Ceiling is set to 60 first, so brightness 0 can only come from the spoken off.
            gateway.changeState("102", "brightness", 60);
            // the speech engine's hand-over
            ArrayList<String> words = new ArrayList<>(Arrays.asList("on lamp off ceiling"));
            // One recognised phrase carries two commands, on lamp and off ceiling, and reaches the
            // room screen as a VOICE_ACTION broadcast with the list under results_recognition.
            room.sendBroadcast(new Intent("VOICE_ACTION").putStringArrayListExtra("results_recognition", words));
            Jobs.await(() -> gateway.state("101").getBoolean("on") && gateway.state("102").getInt("brightness") == 0);
        } finally {
            AppPreferences.INSTANCE.putBoolean(voiceControl, false);
        }
    }

    @Test
    public void roomsPageOpensTheRoomAndPagesToTheNext() throws Exception {
        RoomMainActivity room = openRoom(0);
        TextView actual = (TextView) room.findViewById(R.id.actual);
        // rooms come in label order: Garage, Living room
        assertEquals("GARAGE", actual.getText().toString());
        // Garage is the first room, so the right-hand neighbour label names Living room.
        assertEquals("LIVING ROOM", ((TextView) room.findViewById(R.id.nextRight)).getText().toString());
        // Paging moves the title to the page now shown and the left label to the room before it.
        room.pager.setCurrentItem(1);
        assertEquals("LIVING ROOM", actual.getText().toString());
        assertEquals("GARAGE", ((TextView) room.findViewById(R.id.nextLeft)).getText().toString());
        // the side menu's help opens the manual
        room.findViewById(R.id.helpBtn).performClick();
        assertEquals("application/pdf", shadowOf(room).getNextStartedActivity().getType());
    }

    @Test
    public void tappingARoomBadgeOpensThatRoom() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Same two-launch install as openRoom, without tapping a grid row.
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        Jobs.await(() -> RoomTable.count() == 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        View badges = main.findViewById(R.id.roomView);
        Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        badges.draw(screen);
        // the first room's badge sits at the top left, 10 dp in
        float at = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, main.getResources().getDisplayMetrics());
        // 15 dp on both axes falls inside the first badge, which starts 10 dp in; at a density of
        // 1.5 that is 22.5 px. A down at time 0 and an up 10 ms later at the same point make a
        // plain tap.
        badges.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at, at, 0));
        badges.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, at, at, 0));
        badges.draw(screen);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RoomMainActivity.class.getName(), next.getComponent().getClassName());
        // The started intent names the tapped room by its label in the actualRoom extra.
        assertEquals("Garage", next.getStringExtra("actualRoom"));
    }

    @Test
    public void roomBadgesAreMeasuredAsTheyAreDrawn() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        Jobs.await(() -> RoomTable.count() == 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        View badges = main.findViewById(R.id.roomView);
        GridView rooms = (GridView) main.findViewById(R.id.roomListMain);
        // Two adapter items confirm the installed rooms are listed before the first draw.
        Jobs.await(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() == 2);
        Canvas screen = new Canvas(Bitmap.createBitmap(480, 2000, Bitmap.Config.ARGB_8888));
        badges.draw(screen);
        // a third room: before its first draw the view asks for the height that the draw gives
        Room cellar = new Room();
        // A third room saved straight to RoomTable; the wait below shows the grid's adapter
        // picking it up.
        cellar.label = "Cellar";
        cellar.address = "299";
        cellar.roomType = RoomType.hall;
        cellar.imagePath = "null";
        // floorId is the stored Elan's address and port joined by a colon, the form under which
        // the room is listed with the other two.
        cellar.floorId = "127.0.0.1:80";
        RoomTable.saveRoom(cellar);
        Jobs.await(() -> rooms.getAdapter().getCount() == 3);
        // Width is fixed at the 480 px used for drawing; height is left unspecified, so the view
        // reports the height it wants for all three rooms.
        int width = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        badges.measure(width, height);
        // estimated is taken before the third room has ever been drawn.
        int estimated = badges.getMeasuredHeight();
        badges.draw(screen);
        // forceLayout drops the cached measurement, so the second measure reflects what the draw
        // worked out, and the two heights must agree.
        badges.forceLayout();
        badges.measure(width, height);
        assertEquals(badges.getMeasuredHeight(), estimated);
    }
}
