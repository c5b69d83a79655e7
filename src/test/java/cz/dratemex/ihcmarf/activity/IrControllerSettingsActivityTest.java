/*
 * Covers creating an IR device and teaching it keys: the IR device list opened from the
 * configuration screen, its new-device form, then IrControllerActivity in learning mode. Setup
 * installs the rooms through MainActivity from the RF gateway. It then stores and selects a second
 * gateway of type ir at the same local address, so learning, saving and deleting codes all reach
 * one request log. The helpers chain: open builds the list screen, and learningRemote fills the
 * form through pick and follows the started intent found by started. Each test then presses keys
 * and checks both the gateway log and the remote's irCodes.
 */
package cz.dratemex.ihcmarf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.Jobs;
import cz.dratemex.ihcmarf.config.ConfigActivity;
import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.provider.DeviceTypeTable;
import cz.dratemex.ihcmarf.provider.ElanTable;
import cz.dratemex.ihcmarf.provider.RoomTable;
import cz.dratemex.ihcmarf.view.VerticalViewPager;
import stubs.gateway.GatewayStandIn;

/** IR code learning: the IR device form and the remote in learning mode. */
@RunWith(RobolectricTestRunner.class)
public class IrControllerSettingsActivityTest {

    private GatewayStandIn gateway;

    @Before
    public void install() throws Exception {
        gateway = RoomMainActivityTest.startAndStoreGateway();
        Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Two stored rooms mark the install from the RF gateway as done before the selection moves
        // to the new IR gateway.
        Jobs.await(() -> RoomTable.count() == 2);
        // an IR gateway next to the RF one, answered by the same stand-in
        Elan ir = new Elan();
        ir.name = "IR";
        ir.elanType = "ir";
        ir.ip = "localhost";
        ir.port = 80;
        ElanTable.save(ir);
        ir.selected = true;
        ElanTable.updateSelected(ir);
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    private static void pick(int position) {
        // The pickers are shown through the main looper, so it is idled first; otherwise
        // getLatestAlertDialog could still return an older dialog or none.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(position);
    }

    /** The last intent the screen started for that activity (the install's own starts pass by), or null. */
    private static Intent started(Activity screen, Class<?> type) {
        Intent found = null;
        // getNextStartedActivity removes each intent it returns, so the loop empties the whole
        // queue and keeps the last match; a second call for the same screen then returns null.
        for (Intent i = shadowOf(screen).getNextStartedActivity(); i != null; i = shadowOf(screen).getNextStartedActivity()) {
            if (type.getName().equals(i.getComponent().getClassName())) found = i;
        }
        return found;
    }

    /** The IR device list, as the configuration screen's fourth item opens it. */
    private static IrControllerSettingsActivity open() {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        ListView items = (ListView) config.findViewById(R.id.settingsList);
        // Position 3 is the fourth row; the view passed is null, so only the list's item listener
        // decides which screen starts.
        items.performItemClick(null, 3, 3);
        Intent next = shadowOf(config).getNextStartedActivity();
        return Robolectric.buildActivity(IrControllerSettingsActivity.class, next).setup().get();
    }

    /** Fills the form of a new IR device and goes on to the remote in learning mode. */
    private static IrControllerActivity learningRemote(String name, String type) throws Exception {
        IrControllerSettingsActivity settings = open();
        settings.findViewById(R.id.add).performClick();
        ((EditText) settings.findViewById(R.id.deviceName)).setText(name);
        settings.findViewById(R.id.selectElan).performClick();
        pick(0);
        settings.findViewById(R.id.deviceIcon).performClick();
        // The type picker follows the order of DeviceTypeTable.getTypes(), so the type name is
        // turned into its position there; a name missing from that array gives -1.
        pick(Arrays.asList(DeviceTypeTable.getTypes()).indexOf(type));
        settings.findViewById(R.id.selectIrLed).performClick();
        // Position 1 is the second LED choice; the saved device is later expected to carry "ir
        // LED":2 for it.
        pick(1);
        settings.findViewById(R.id.next).performClick();
        Intent next = started(settings, IrControllerActivity.class);
        // The config extra set to true is what marks the remote as opened for learning rather than
        // for plain use.
        assertTrue(next.getBooleanExtra("config", false));
        return Robolectric.buildActivity(IrControllerActivity.class, next).setup().get();
    }

    @Test
    public void learnedKeysAreSavedWithTheDevice() throws Exception {
        IrControllerActivity remote = learningRemote("Radio", "TV");
        remote.findViewById(R.id.onOffBtn).performClick();
        // In learning mode each key adds one code to irCodes, so the test waits for the size to
        // grow by one before pressing the next key.
        Jobs.await(() -> remote.irCodes.size() == 1);
        remote.findViewById(R.id.volUpBtn).performClick();
        Jobs.await(() -> remote.irCodes.size() == 2);
        // the second page: transport keys
        ((VerticalViewPager) remote.findViewById(R.id.irPager)).setCurrentItem(1);
        remote.findViewById(R.id.controlPlayBtn).performClick();
        Jobs.await(() -> remote.irCodes.size() == 3);
        remote.findViewById(R.id.controlBoxRight).performClick();
        // The right control box saves the device; its request is waited for by the POST prefix,
        // and the trailing space keeps paths such as /api/devices/111 from matching.
        Jobs.await(() -> gateway.requests.toString().contains("POST /api/devices "));
        String saved = new ArrayList<>(gateway.requests).stream().filter(r -> r.startsWith("POST /api/devices ")).findFirst().get();
        assertTrue(saved, saved.contains("\"label\":\"Radio\"") && saved.contains("\"type\":\"TV\""));
        // The codes in the saved body are irCodes entries in press order: power off was learned
        // first and play third.
        assertTrue(saved, saved.contains("\"power_off\":{\"ir codes\":[" + remote.irCodes.get(0) + "]"));
        assertTrue(saved, saved.contains("\"ir LED\":2"));
        assertTrue(saved, saved.contains("\"play\":{\"ir codes\":[" + remote.irCodes.get(2) + "]"));
        // One POST to /api/ir per learned key: three keys pressed give three such requests.
        assertEquals(3, new ArrayList<>(gateway.requests).stream().filter(r -> r.startsWith("POST /api/ir")).count());
        // the gateway's reload after the save leads back to the IR device list, which lists it
        Intent[] back = new Intent[1];
        Jobs.await(() -> (back[0] = started(remote, IrControllerSettingsActivity.class)) != null);
        IrControllerSettingsActivity list = Robolectric.buildActivity(IrControllerSettingsActivity.class, back[0]).setup().get();
        ListView devices = (ListView) list.findViewById(R.id.irList);
        // The list fills after loading, so the test waits for two rows and then expects the new
        // device in the first one.
        Jobs.await(() -> devices.getChildCount() == 2);
        assertEquals("Radio", ((TextView) devices.getChildAt(0).findViewById(R.id.itemText)).getText().toString());
        // tapped, it opens with its name
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        // Tapping the row is expected to fill the device form on the same screen rather than start
        // another activity.
        assertEquals("Radio", ((EditText) list.findViewById(R.id.deviceName)).getText().toString());
    }

    @Test
    public void discardingDeletesTheLearnedCodes() throws Exception {
        // a climatization unit gets its own panel in place of the pages
        IrControllerActivity remote = learningRemote("Air conditioner", "climatization");
        assertEquals(View.VISIBLE, remote.findViewById(R.id.climContent).getVisibility());
        remote.findViewById(R.id.nightBtn).performClick();
        Jobs.await(() -> remote.irCodes.size() == 1);
        // The learned code is kept so that the delete request can be matched by its exact path.
        Object code = remote.irCodes.get(0);
        remote.findViewById(R.id.controlBoxLeft).performClick();
        // The left control box asks first; the positive answer is expected to delete each learned
        // code on the gateway and close the remote without saving a device.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.await(() -> gateway.requests.contains("DELETE /api/ir/" + code));
        assertTrue(remote.isFinishing());
        assertFalse(gateway.requests.toString().contains("POST /api/devices"));
    }

    @Test
    public void anEmptyOrTakenNameIsRefused() throws Exception {
        IrControllerSettingsActivity settings = open();
        settings.findViewById(R.id.add).performClick();
        // With no name typed, next shows the name error and starts no remote, which the drained
        // intent queue confirms.
        settings.findViewById(R.id.next).performClick();
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.deviceErrorName)));
        assertNull(started(settings, IrControllerActivity.class));
        // the remote refuses to save under another device's name
        IrControllerActivity remote = learningRemote("tv", "TV");
        // The lower-case name is expected to clash with the stored device named TV, so saving
        // shows nameExist and sends nothing.
        remote.findViewById(R.id.controlBoxRight).performClick();
        assertTrue(ShadowToast.showedToast(remote.getString(R.string.nameExist)));
        Jobs.await(() -> true);
        assertFalse(gateway.requests.toString().contains("POST /api/devices"));
    }
}
