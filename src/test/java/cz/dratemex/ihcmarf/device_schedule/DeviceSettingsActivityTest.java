/*
 * Tests adding, editing, deleting, refusing and uploading devices from the settings screens. It
 * also holds the navigation helpers the other screen tests reuse. openSettingsItem walks from the
 * main screen to one settings entry. expand and relayout open a list group and force a layout so
 * its rows exist. row finds a child row by label, and pick chooses an entry in the dialog a field
 * opens. Each screen in a chain is built from the intent its predecessor recorded, because
 * Robolectric does not start activities by itself.
 */
package cz.dratemex.ihcmarf.device_schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.Jobs;
import cz.dratemex.ihcmarf.activity.MainActivity;
import cz.dratemex.ihcmarf.activity.RoomMainActivityTest;
import cz.dratemex.ihcmarf.activity.SettingsActivity2;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.provider.RoomTable;
import stubs.gateway.GatewayStandIn;

/** Add, edit and delete devices: settings item 1. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsActivityTest {

    private GatewayStandIn gateway;

    @Before
    public void storeGateway() throws Exception {
        gateway = RoomMainActivityTest.startAndStoreGateway();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /** Starts the program, waits for the install, opens settings from the side menu and taps the item. */
    public static Activity openSettingsItem(int item) throws Exception {
        // Waiting for two rooms makes sure the install has finished before the side menu is used.
        // The item index is used as child index, position and id alike, so it must be a laid-out
        // row of the settings list. The last screen's class is read from the intent, and callers
        // cast the result: item 1 gives DeviceSettingsActivity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Jobs.await(() -> RoomTable.count() == 2);
        main.findViewById(R.id.sideMenuBtn).performClick();
        main.findViewById(R.id.settingsBtn).performClick();
        SettingsActivity2 settings = Robolectric.buildActivity(SettingsActivity2.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.settingsList);
        list.performItemClick(list.getChildAt(item), item, item);
        Intent next = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
    }

    /** Taps the group header so it opens and the add button shows. */
    static void expand(DeviceSettingsActivity screen, int group) {
        ExpandableListView list = screen.list;
        // The group index becomes a flat position through its packed form. Group 0 is always flat
        // position 0, while a later group shifts down by the children of any expanded group above
        // it. The relayout afterwards creates the newly shown rows.
        long packed = ExpandableListView.getPackedPositionForGroup(group);
        int flat = list.getFlatListPosition(packed);
        list.performItemClick(list.getChildAt(flat), flat, list.getItemIdAtPosition(flat));
        relayout(list);
    }

    public static void relayout(View view) {
        // Idles the looper so pending list updates apply, then measures and lays out at exactly
        // 480 × 4000. That leaves room for every row, so getChildAt reaches rows a small window
        // would leave unbuilt.
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    /** The child row of the list showing the label, or null. */
    static TextView row(ExpandableListView list, String label) {
        // Rows without a deviceText view, such as group headers, give null and are skipped. The
        // first row whose text equals the label wins.
        relayout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.deviceText);
            if (text != null && label.equals(text.getText().toString())) return text;
        }
        return null;
    }

    /** Opens the picker behind the view and picks the item. */
    public static void pick(View field, String item) {
        // The dialog is taken as the latest one shown, so the click must open a new dialog. Items
        // are compared through String.valueOf, and the first match is clicked. If nothing matches,
        // an AssertionError naming the item fails the test.
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                shadowOf(dialog).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    private static void fill(View form, String name, String address) {
        ((EditText) form.findViewById(R.id.deviceName)).setText(name);
        ((EditText) form.findViewById(R.id.deviceAddress)).setText(address);
    }

    @Test
    public void addsEditsAndDeletesADevice() throws Exception {
        DeviceSettingsActivity screen = (DeviceSettingsActivity) openSettingsItem(1);
        expand(screen, 0);
        screen.findViewById(R.id.add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The form fragment is found by its "add" tag for both adding and editing.
        View form = screen.getSupportFragmentManager().findFragmentByTag("add").getView();
        // the room picker is the guide's alone
        assertEquals(View.GONE, form.findViewById(R.id.selectRoomLayout).getVisibility());
        fill(form, "Porch", "1F");
        pick(form.findViewById(R.id.deviceActor), "RFSA-61B");
        pick(form.findViewById(R.id.deviceIcon), "light");
        pick(form.findViewById(R.id.selectElan), "127.0.0.1:80");
        form.findViewById(R.id.save).performClick();
        Jobs.await(() -> DeviceProvider.getByName("Porch") != null);
        // The address typed as "1F" arrives as the number 31, its hexadecimal value. The body
        // carries no id, unlike the upload test.
        assertTrue(gateway.requests.toString(), gateway.requests.contains(
                "POST /api/devices {\"device info\":{\"address\":31,\"label\":\"Porch\",\"type\":\"light\",\"product type\":\"RFSA-61B\"}}"));
        // Saving starts the settings screen again. A new instance is built from that intent, and
        // the intent is kept in back for the later rebuild.
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceSettingsActivity.class.getName(), back.getComponent().getClassName());
        screen = Robolectric.buildActivity(DeviceSettingsActivity.class, back).setup().get();
        expand(screen, 0);
        // The server id is kept so the edit can be checked to update this device rather than
        // create another.
        String id = DeviceProvider.getByName("Porch").serverId;

        // edit: the row opens the form with the device filled in
        row(screen.list, "Porch").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form = screen.getSupportFragmentManager().findFragmentByTag("add").getView();
        assertEquals("1F", ((EditText) form.findViewById(R.id.deviceAddress)).getText().toString());
        ((EditText) form.findViewById(R.id.deviceName)).setText("Porch light");
        form.findViewById(R.id.save).performClick();
        Jobs.await(() -> DeviceProvider.getByName("Porch light") != null);
        assertEquals(id, DeviceProvider.getByName("Porch light").serverId);

        // delete: long press and confirm
        screen = Robolectric.buildActivity(DeviceSettingsActivity.class, back).setup().get();
        expand(screen, 0);
        row(screen.list, "Porch light").performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.await(() -> DeviceProvider.getByName("Porch light") == null);
        // The delete is addressed by the server id recorded before the edit.
        assertTrue(gateway.requests.toString().contains("DELETE /api/devices/" + id));
    }

    @Test
    public void backFromTheFormReturnsToTheList() throws Exception {
        DeviceSettingsActivity screen = (DeviceSettingsActivity) openSettingsItem(1);
        expand(screen, 0);
        screen.findViewById(R.id.add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back with the form open must drop the form and show the list layout again, not finish
        // the screen.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutToHide).getVisibility());
    }

    @Test
    public void refusesAnEmptyNameAUsedNameAndABadAddress() throws Exception {
        DeviceSettingsActivity screen = (DeviceSettingsActivity) openSettingsItem(1);
        expand(screen, 0);
        screen.findViewById(R.id.add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View form = screen.getSupportFragmentManager().findFragmentByTag("add").getView();
        pick(form.findViewById(R.id.deviceActor), "RFSA-61B");
        pick(form.findViewById(R.id.deviceIcon), "light");
        pick(form.findViewById(R.id.selectElan), "127.0.0.1:80");
        // Each entry is a name, an address and the name of the expected string resource, resolved
        // with getIdentifier. In {"Porch", "1G", "deviceErrorAddress"}, for example, the name is
        // acceptable and the address is refused.
        String[][] refused = {{"", "1F", "deviceErrorName"}, {"lamp", "1F", "nameExist"}, {"Porch", "1G", "deviceErrorAddress"}};
        for (String[] entry : refused) {
            // The same form is reused: the two text fields are overwritten each round while the
            // three picks made above stay.
            fill(form, entry[0], entry[1]);
            form.findViewById(R.id.save).performClick();
            int message = screen.getResources().getIdentifier(entry[2], "string", screen.getPackageName());
            assertTrue(ShadowToast.showedToast(screen.getString(message)));
        }
        // None of the refused saves may have reached the gateway.
        assertFalse(gateway.requests.toString().contains("POST /api/devices"));
    }

    @Test
    public void otherSettingsUploadsTheStoredDevicesToTheGateway() throws Exception {
        // Item 5 opens a screen with its own settingsList, whose rows are matched by their visible
        // text.
        Activity other = openSettingsItem(5);
        ListView list = (ListView) other.findViewById(R.id.settingsList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("Upload devices".equals(((TextView) row).getText().toString())) row.performClick();
        }
        // Waits for the device 102 upload, then asserts its exact body. A stored device is sent
        // with its id first, followed by its device info.
        Jobs.await(() -> gateway.requests.toString().contains("POST /api/devices {\"id\":\"102\""));
        assertTrue(gateway.requests.toString(), gateway.requests.contains(
                "POST /api/devices {\"id\":\"102\",\"device info\":{\"address\":102,\"label\":\"Ceiling\",\"type\":\"dimmed light\",\"product type\":\"RFDA-11B\"}}"));
    }
}
