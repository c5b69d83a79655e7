/*
 * Tests the camera screen against a gateway started before each test. A camera row is stored in
 * CameraTable, the main screen is launched until its rooms are installed, and the camera tile is
 * tapped. The CameraViewActivity is then built from the intent that tap records. Assertions read
 * the gateway's recorded request lines and the frame counter of the ScreenSurface shadow behind
 * each video view. The opened screen's controller is kept in a field so the teardown can close it
 * before the gateway stops.
 */
package cz.dratemex.ihcmarf.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.Jobs;
import cz.dratemex.ihcmarf.ScreenSurface;
import cz.dratemex.ihcmarf.activity.ActivityPromo;
import cz.dratemex.ihcmarf.activity.MainActivity;
import cz.dratemex.ihcmarf.activity.RoomMainActivityTest;
import cz.dratemex.ihcmarf.model.Camera;
import cz.dratemex.ihcmarf.model.CameraType;
import cz.dratemex.ihcmarf.provider.CameraTable;
import cz.dratemex.ihcmarf.provider.RoomTable;
import stubs.gateway.GatewayStandIn;

/** Watch a camera: the cameras page of the main screen opens the camera, its stream and PTZ buttons; the promo screen's camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraViewActivityTest {

    /** The frames drawn onto the view's surface. */
    private static int framesDrawn(View video) {
        // Shadow.extract returns the shadow Robolectric attached to the view, and the cast
        // requires that shadow to be a ScreenSurface. The counter is read through get() on every
        // call, so the polling loops below see frames drawn after the wait began.
        return ((ScreenSurface) Shadow.extract(video)).framesDrawn.get();
    }

    private GatewayStandIn gateway;
    /**
     * Stays null until openCamera runs. The promo test never sets it, so for that test the
     * teardown skips the screen and only stops the gateway.
     */
    private ActivityController<CameraViewActivity> view;

    @Before
    public void storeGateway() throws Exception {
        gateway = RoomMainActivityTest.startAndStoreGateway();
    }

    @After
    public void stopGateway() {
        // leaving the screen stops the stream
        if (view != null) view.pause().stop().destroy();
        gateway.stop();
    }

    /**
     * Writes one camera row through the content resolver. Every URL points at the local host, so
     * the gateway receives the stream and PTZ requests and the tests can match them by path:
     * leftUrl, for example, arrives as "GET /axis-cgi/com/ptz.cgi?move=left". Only the left, up
     * and zoom-in URLs are set, which are the three buttons the first test presses.
     */
    private static void store(String name, CameraType type) {
        // as the camera settings build an Axis camera at 127.0.0.1
        Camera camera = new Camera();
        camera.name = name;
        camera.type = type;
        camera.address = "127.0.0.1";
        camera.user = "root";
        camera.password = "pass";
        camera.streamUrl = "http://127.0.0.1/mjpg/video.mjpg";
        camera.leftUrl = "http://127.0.0.1/axis-cgi/com/ptz.cgi?move=left";
        camera.upUrl = "http://127.0.0.1/axis-cgi/com/ptz.cgi?move=up";
        camera.zoomInUrl = "http://127.0.0.1/axis-cgi/com/ptz.cgi?rzoom=-300";
        CameraTable.insertCamera(RuntimeEnvironment.getApplication().getContentResolver(), camera);
    }

    /** Starts the program, waits for the install and taps the camera on the cameras page. */
    private FragSingleCamera openCamera() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The first launch starts the install, and the wait for two rooms lets its jobs finish. A
        // second MainActivity is then built after the rooms exist, and its grid is the one the
        // test uses.
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        Jobs.await(() -> RoomTable.count() == 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        GridView cameras = (GridView) main.findViewById(R.id.cameraGrid);
        // With one stored camera, the grid must hold exactly one laid-out child before the tap, so
        // child 0 and position 0 are that camera.
        Jobs.await(() -> cameras.getAdapter() != null && cameras.getChildCount() == 1);
        cameras.performItemClick(cameras.getChildAt(0), 0, cameras.getItemIdAtPosition(0));
        // Robolectric records the started intent instead of launching it. The test checks the
        // intent's target class and builds the camera screen from it, keeping the controller in
        // view for the teardown.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraViewActivity.class.getName(), next.getComponent().getClassName());
        view = Robolectric.buildActivity(CameraViewActivity.class, next).setup();
        return (FragSingleCamera) view.get().getSupportFragmentManager().findFragmentById(R.id.cameraFragContainer);
    }

    @Test
    public void showsTheAxisStreamAndSendsThePtzCommands() throws Exception {
        store("Axis", CameraType.Axis);
        FragSingleCamera camera = openCamera();
        View screen = camera.getView();
        // Waiting for at least 20 frames shows the stream is being decoded continuously rather
        // than once. Only after that is the stream request asserted.
        Jobs.await(() -> framesDrawn(screen.findViewById(R.id.video)) >= 20);
        assertTrue(gateway.requests.contains("GET /mjpg/video.mjpg"));
        screen.findViewById(R.id.cameraLeftBtn).performClick();
        screen.findViewById(R.id.cameraUpBtn).performClick();
        screen.findViewById(R.id.cameraZoomInBtn).performClick();
        // The PTZ buttons send their requests off the main thread, so all three paths are polled
        // together instead of being asserted right after the clicks.
        Jobs.await(() -> gateway.requests.contains("GET /axis-cgi/com/ptz.cgi?move=left")
                && gateway.requests.contains("GET /axis-cgi/com/ptz.cgi?move=up")
                && gateway.requests.contains("GET /axis-cgi/com/ptz.cgi?rzoom=-300"));
    }

    /** The promo screen's own camera streams from the promo camera address and moves on a swipe. */
    @Test
    public void thePromoScreensCameraStreamsAndMovesOnASwipe() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The promo screen is built straight from the launcher intent without storing a camera
        // row, so the stream it shows comes from its own camera settings.
        ActivityController<ActivityPromo> promo = Robolectric.buildActivity(ActivityPromo.class, launch).setup();
        View video = promo.get().findViewById(R.id.promoCamera).findViewById(R.id.video);
        try {
            Jobs.await(() -> framesDrawn(video) >= 20);
            // a finger moving right turns the camera left
            video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
            video.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 250, 50, 0));
            Jobs.await(() -> gateway.requests.contains("GET /axis-cgi/com/ptz.cgi?move=left"));
        } finally {
            // This controller is local and the view field stays null, so the promo screen is
            // closed here instead of in the teardown.
            promo.pause().stop().destroy();
        }
    }

    @Test
    public void aFoscamCameraThatCannotBeReachedLeavesTheScreenOpenWithoutAPicture() throws Exception {
        store("Foscam", CameraType.Foscam);
        FragSingleCamera camera = openCamera();
        View screen = camera.getView();
        // the SDK's login answers with its failure code
        Jobs.await(() -> camera.selectedIndex == 1);
        // Once the index is 1, the second view, videoRtsp, replaces video. The PTZ buttons keep
        // their space but are hidden (INVISIBLE rather than GONE), and the screen must not finish
        // because the login failed.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.videoRtsp).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.video).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.cameraLeftBtn).getVisibility());
        assertFalse(camera.getActivity().isFinishing());
        assertEquals(0, framesDrawn(screen.findViewById(R.id.videoRtsp)));
    }
}
