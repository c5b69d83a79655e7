/*
 * Opens PairActivity for the living room once MainActivity has installed the rooms and the
 * floorplan named ground from the GatewayStandIn. The test waits for the device strip and the
 * plan, then gives the plan image a fixed size. It drags device 102 onto the image and saves with
 * the right control box. The saved POST to /api/rooms is parsed and checked for the room id, the
 * plan, and each device's coordinates as fractions of the image size.
 */
package cz.dratemex.ihcmarf.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.Jobs;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.RoomType;
import cz.dratemex.ihcmarf.provider.FloorplanTable;
import cz.dratemex.ihcmarf.provider.RoomTable;
import stubs.gateway.GatewayStandIn;

/**
 * Floorplan placement. Nothing in the app opens PairActivity, so it is opened directly with the
 * extras it reads, for the living room of the stand-in after the install.
 */
@RunWith(RobolectricTestRunner.class)
public class PairActivityTest {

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
    public void draggingADeviceOnTheFloorplanSavesItsPlace() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        // PairActivity needs the stored plan as well as the rooms, so the wait covers both.
        Jobs.await(() -> RoomTable.count() == 2 && FloorplanTable.getByName("ground") != null);
        // The extras give the plan name, room name, type and server id, the gateway address, and
        // the ids of the two devices to place.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PairActivity.class)
                .putExtra("floorplan", "ground").putExtra("name", "Living room")
                .putExtra("type", RoomType.living_room).putExtra("serverId", "201")
                .putExtra("elanIp", "127.0.0.1:80").putExtra("devices", new String[]{"101", "102"});
        PairActivity pair = Robolectric.buildActivity(PairActivity.class, open).setup().get();
        Gallery gallery = (Gallery) pair.findViewById(R.id.pairGallery);
        // the devices are listed and the plan has come from the gateway
        Jobs.await(() -> gallery.getAdapter().getCount() == 2
                && pair.findViewById(R.id.pairTxt).getVisibility() == View.INVISIBLE);
        View image = pair.findViewById(R.id.pairImage);
        // Positions are saved as fractions of the image size, so the image is measured and laid
        // out at exactly 400 by 300 before any touch.
        image.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        image.layout(0, 0, 400, 300);

        // the ceiling light is picked in the strip below and dragged to the middle of the plan
        int ceiling = ((Device) gallery.getAdapter().getView(0, null, gallery).getTag()).serverId.equals("102") ? 0 : 1;
        View item = gallery.getAdapter().getView(ceiling, null, gallery);
        gallery.getOnItemClickListener().onItemClick(gallery, item, ceiling, ceiling);
        long now = SystemClock.uptimeMillis();
        // Worked example: the device ends at x 200 of 400 and y 150 of 300, giving 0.5 and 0.5,
        // the coordinates asserted below.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 150, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 200, 150, 0));
        pair.findViewById(R.id.controlBoxRight).performClick();
        Jobs.await(() -> gateway.requests.toString().contains("POST /api/rooms"));
        String sent = null;
        // The last POST to /api/rooms in the log is kept, and its JSON body starts at the first
        // brace.
        for (String request : gateway.requests) if (request.startsWith("POST /api/rooms")) sent = request;
        JSONObject room = new JSONObject(sent.substring(sent.indexOf('{')));
        assertEquals("201", room.getString("id"));
        // The floorplan object carries only the image name.
        assertEquals("{\"image\":\"ground\"}", room.getJSONObject("floorplan").toString());
        JSONArray at = room.getJSONObject("devices").getJSONObject("102").getJSONArray("coordinates");
        assertEquals(0.5, at.getDouble(0), 0.001);
        assertEquals(0.5, at.getDouble(1), 0.001);
        // the lamp keeps its stored place
        assertEquals("[0.25,0.4]", room.getJSONObject("devices").getJSONObject("101").getJSONArray("coordinates").toString());
        // the gateway announces the change, the app reloads and the screen closes
        Jobs.await(pair::isFinishing);
    }
}
