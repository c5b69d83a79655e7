/*
 * Checks that tapping the single scene on the main screen's second page makes the gateway run it.
 * As in the room tests, MainActivity is launched once so it installs the gateway's data and again
 * so it shows it. The scenes grid is looked up through the fragment manager because it sits inside
 * a SceneFragment held by the pager.
 */
package cz.dratemex.ihcmarf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
import cz.dratemex.ihcmarf.provider.SceneTable;
import stubs.gateway.GatewayStandIn;

/** Run a scene: a tap on a scene on the scenes page of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SceneFragmentTest {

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
    public void tappingASceneRunsItAtTheGateway() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        // The first launch must install exactly one scene before the second launch reads it.
        Jobs.await(() -> SceneTable.getAllScenes().size() == 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.fragmentPager);
        // Page 1 of the main pager holds the scenes.
        pager.setCurrentItem(1);
        Jobs.await(() -> scenes(main) != null && scenes(main).getChildCount() == 1);
        GridView grid = scenes(main);
        View evening = grid.getChildAt(0);
        assertEquals("Evening", ((TextView) evening.findViewById(R.id.scenesItemText)).getText().toString());
        grid.performItemClick(evening, 0, grid.getItemIdAtPosition(0));
        // Running the scene turns 101 on and sets 102 to 40; both are awaited before the request
        // to scene 401 is checked.
        Jobs.await(() -> gateway.state("101").getBoolean("on") && gateway.state("102").getInt("brightness") == 40);
        assertTrue(gateway.requests.contains("PUT /api/scenes/401"));
    }

    private static GridView scenes(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The scenes grid uses the id roomListMain. Fragments without a view yet are skipped,
            // and null means no scenes grid is ready.
            if (f instanceof SceneFragment && f.getView() != null) return (GridView) f.getView().findViewById(R.id.roomListMain);
        }
        return null;
    }
}
