package cz.dratemex.ihcmarf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.Jobs;
import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.provider.ElanTable;
import cz.dratemex.ihcmarf.provider.RoomTable;
import cz.dratemex.ihcmarf.provider.SceneTable;
import stubs.gateway.GatewayStandIn;

/** J1 connect and sync, J5 connection status: the full start with one gateway stored. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private GatewayStandIn gateway;

    @Before
    public void storeGateway() throws Exception {
        gateway = Jobs.startGateway();
        Elan elan = new Elan();
        elan.name = "Home";
        elan.elanType = "rf";
        elan.ip = "127.0.0.1";
        elan.port = 80;
        ElanTable.save(elan);
        elan.selected = true;
        ElanTable.updateSelected(elan);
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    @Test
    public void resumeInstallsTheGatewaysDataAndBuildsThePages() throws Exception {
        MainActivity main = start();
        Jobs.await(() -> RoomTable.count4() == 2);
        assertEquals(11, DeviceProvider.getAll(main.getContentResolver()).length);
        assertTrue(SceneTable.getAllScenes().size() > 0);
        main = start();
        ViewPager pager = (ViewPager) main.findViewById(R.id.fragmentPager);
        // rooms, scenes, weather
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void statusBarShowsTheFailureWhenTheGatewayStopsAnswering() throws Exception {
        MainActivity main = start();
        gateway.stop();
        TextView status = (TextView) main.findViewById(R.id.elanStatusBarTxt);
        Jobs.await(() -> status.getText().toString().equals(main.getString(R.string.elan_connection_failure)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.elanStatusBar).getVisibility());
    }
}
