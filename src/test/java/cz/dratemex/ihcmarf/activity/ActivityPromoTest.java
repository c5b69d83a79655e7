package cz.dratemex.ihcmarf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.Jobs;
import cz.dratemex.ihcmarf.model.ChannelType;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.provider.RoomTable;
import stubs.gateway.GatewayStandIn;

/** The promo start registers the promo gateway, installs its data and shows the first room. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPromoTest {

    private GatewayStandIn gateway;

    @Before
    public void startGateway() throws Exception {
        gateway = Jobs.startGateway();
    }

    /**
     * Set by every test; stopGateway dereferences it, so each test must build the activity.
     */
    private ActivityController<ActivityPromo> promo;

    @After
    public void stopGateway() {
        // closing the screen ends its camera stream
        promo.pause().stop().destroy();
        // Stopped after the activity is gone, so the activity gets no failed requests while it
        // shuts down.
        gateway.stop();
    }

    private ActivityPromo start() {
        // Built as a launcher start and taken through its full launch lifecycle by setup.
        promo = Robolectric.buildActivity(ActivityPromo.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        return promo.get();
    }

    @Test
    public void installsThePromoGatewayAndShowsTheFirstRoomsDevices() throws Exception {
        ActivityPromo promo = start();
        GridView devices = (GridView) promo.findViewById(R.id.devices);
        // Loading is asynchronous, so the test waits until the adapter exists and has items.
        Jobs.await(() -> devices.getAdapter() != null && devices.getAdapter().getCount() > 0);
        assertEquals(2, RoomTable.count());
        // the rooms are sorted by name: Garage, with the gate and the ventilation, comes first
        assertEquals(2, devices.getAdapter().getCount());
        assertTrue(gateway.requests.contains("GET /api"));
        // The warning stays hidden because the gateway answered.
        assertEquals(View.GONE, promo.findViewById(R.id.elanWarning).getVisibility());
    }

    /** A change made at the gateway comes over the WebSocket and that device is reloaded. */
    @Test
    public void aChangeAtTheGatewayReachesTheApp() throws Exception {
        start();
        Jobs.await(() -> RoomTable.count() == 2 && gateway.requests.contains("GET /api/ws"));
        gateway.changeState("101", "on", true);
        // Passes once the stored device's on channel reads active.
        Jobs.await(() -> DeviceProvider.getByServerId("101").getState(ChannelType.on).active);
    }

    /** The cloud wizard comes back here with an intent that names the screen and carries no action. */
    @Test
    public void startsFromAnIntentWithoutAnAction() throws Exception {
        // The intent names the component but has no action or category.
        promo = Robolectric.buildActivity(ActivityPromo.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityPromo.class)).setup();
        Jobs.await(() -> RoomTable.count() == 2);
    }

    @Test
    public void showsTheWarningWhenTheGatewayDoesNotAnswer() throws Exception {
        // Stopping before launch leaves every request unanswered.
        gateway.stop();
        ActivityPromo promo = start();
        View warning = promo.findViewById(R.id.elanWarning);
        // Waits until the app gives up on the gateway and shows the warning.
        Jobs.await(() -> warning.getVisibility() == View.VISIBLE);
    }
}
