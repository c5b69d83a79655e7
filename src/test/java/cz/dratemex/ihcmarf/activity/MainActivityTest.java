/*
 * Drives the launcher screen against a local gateway server that each test starts and stores as
 * the one selected Elan, then stops afterwards. Each test launches MainActivity through
 * Robolectric with the launcher intent and sets it up. Background work, such as the room install
 * and the status text, is waited for through Jobs.await before the test asserts on views, started
 * intents or the database tables. The rating test depends only on the launch counter in shared
 * preferences, not on the gateway.
 */
package cz.dratemex.ihcmarf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.Jobs;
import cz.dratemex.ihcmarf.common.FirmwareKeys;
import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.provider.ElanTable;
import cz.dratemex.ihcmarf.provider.RoomTable;
import cz.dratemex.ihcmarf.provider.SceneTable;
import stubs.gateway.GatewayStandIn;

/** Connect and sync, connection status: the full start with one gateway stored. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Server the app connects to, created fresh in storeGateway and stopped in stopGateway for
     * every test.
     */
    private GatewayStandIn gateway;

    @Before
    public void storeGateway() throws Exception {
        // The server is started before the Elan row points at it, so the first launch can reach
        // it.
        gateway = Jobs.startGateway();
        Elan elan = new Elan();
        elan.name = "Home";
        elan.elanType = "rf";
        elan.ip = "127.0.0.1";
        elan.port = 80;
        // The row is saved unselected and then marked selected through updateSelected, which
        // leaves this Elan as the selected gateway.
        ElanTable.save(elan);
        elan.selected = true;
        ElanTable.updateSelected(elan);
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /**
     * setup() runs create, start and resume and makes the activity visible, so the returned screen
     * has its layout and has begun whatever its resume starts.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    @Test
    public void resumeInstallsTheGatewaysDataAndBuildsThePages() throws Exception {
        MainActivity main = start();
        // The install runs in the background; two rooms in RoomTable mark that the gateway's data
        // has been written, and only then are the device and scene counts checked.
        Jobs.await(() -> RoomTable.count() == 2);
        assertEquals(11, DeviceProvider.getAll(main.getContentResolver()).length);
        assertTrue(SceneTable.getAllScenes().size() > 0);
        // A fresh launch after the install, so this activity's pager is built with the stored data
        // already in place.
        main = start();
        ViewPager pager = (ViewPager) main.findViewById(R.id.fragmentPager);
        // rooms, scenes, weather, energy (the gateway offers energy data)
        assertEquals(4, pager.getAdapter().getCount());
    }

    @Test
    public void statusBarShowsTheFailureWhenTheGatewayStopsAnswering() throws Exception {
        MainActivity main = start();
        // Stopping the server after launch makes later connections fail; the status text changes
        // only once the app notices, hence the wait rather than an immediate check.
        gateway.stop();
        TextView status = (TextView) main.findViewById(R.id.elanStatusBarTxt);
        Jobs.await(() -> status.getText().toString().equals(main.getString(R.string.elan_connection_failure)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.elanStatusBar).getVisibility());
    }

    @Test
    public void sideMenuOpensHistoryShopSettingsAndHelpAndSignsOut() throws Exception {
        MainActivity main = start();
        // The menu has to be opened by its button before its entries are clicked.
        main.findViewById(R.id.sideMenuBtn).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.sideMenu).getVisibility());
        ShadowActivity shadow = shadowOf(main);
        // buttons and screens are parallel arrays: the click at each index must start exactly the
        // screen at the same index.
        int[] buttons = {R.id.historyBtn, R.id.eshopBtn, R.id.settingsBtn};
        Class<?>[] screens = {HistoryActivity.class, EshopActivity.class, SettingsActivity2.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop round sees only
            // the intent its own click started.
            Intent next = shadow.getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Each started screen is also built and set up, so an exception in its own create or
            // resume fails this test.
            Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), next).setup();
        }
        main.findViewById(R.id.helpBtn).performClick();
        // Help starts a viewer intent for a PDF instead of one of the app's activities, so only
        // the MIME type is checked.
        assertEquals("application/pdf", shadow.getNextStartedActivity().getType());
        main.findViewById(R.id.signOutBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs tasks queued on the main thread by the confirm handler
        // before the check that the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void asksForARatingAfterTenLaunches() {
        // The launch counter lives in the shared preferences file named after the package; seeding
        // it with 9 makes the next launch the tenth.
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt(FirmwareKeys.LAUNCH_COUNT, 9).commit();
        // Traced as the test's name has it: with 9 stored, this launch brings the count to 10 and
        // shows no dialog; the next launch, with ten behind it, shows the rating dialog.
        start();
        assertNull(ShadowDialog.getLatestDialog());
        start();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
