/*
 * Exercises the gateway list screen that settings item 0 opens. Setup starts a gateway, clicks
 * that item in SettingsActivity2 and builds ElanActivity from the intent it started. fill opens
 * the add form, types a name, address and port, and saves. The tests then check ElanTable and the
 * requests the gateway logged. The list and form swap on the main looper and saves finish off it,
 * so the tests idle the looper and poll wherever the shown code doesn't wait by itself.
 */
package cz.dratemex.ihcmarf.elan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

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
import cz.dratemex.ihcmarf.activity.SettingsActivity2;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.network.RequestType;
import cz.dratemex.ihcmarf.provider.ElanTable;
import cz.dratemex.ihcmarf.provider.RoomTable;
import stubs.gateway.GatewayStandIn;

/** Settings item 0 adds, edits, selects and deletes gateways and re-downloads their data. */
@RunWith(RobolectricTestRunner.class)
public class ElanActivityTest {

    private GatewayStandIn gateway;
    private ElanActivity activity;

    @Before
    public void openFromSettings() throws Exception {
        gateway = Jobs.startGateway(true);
        SettingsActivity2 settings = Robolectric.buildActivity(SettingsActivity2.class).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.settingsList);
        // Clicks position 0 with id 0 and no row view; the next started activity is then taken
        // from the settings screen.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(settings).getNextStartedActivity();
        activity = Robolectric.buildActivity(ElanActivity.class, next).setup().get();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    private void fill(String name, String address, String port) {
        // Idling before the add click lets pending UI work finish first. Idling after it lets the
        // form be shown before its fields are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.ipName)).setText(name);
        ((EditText) activity.findViewById(R.id.ipAddress)).setText(address);
        ((EditText) activity.findViewById(R.id.ipPort)).setText(port);
        // The save itself is asynchronous; callers poll ElanTable for its result.
        activity.findViewById(R.id.save).performClick();
    }

    private ListView list() {
        // Idles first, because the list only comes back onto the screen once queued main-thread
        // work has run.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) activity.findViewById(android.R.id.list);
    }

    @Test
    public void addsEditsSelectsAndDeletesAGateway() throws Exception {
        fill("Home", "127.0.0.1", "80");
        Jobs.await(() -> ElanTable.countWithoutPromo() == 1);

        ListView list = list();
        Jobs.await(() -> list.getAdapter().getCount() == 1);
        long id = list.getAdapter().getItemId(0);
        // Builds a fresh row view to pass as the clicked view; the adapter's id for row 0 is what
        // the form edits.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, id);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.ipName)).setText("Cottage");
        activity.findViewById(R.id.save).performClick();
        // After saving, the form gives way to the list; polling for the list confirms the edit has
        // been handled before the row is read back by id.
        Jobs.await(() -> activity.findViewById(android.R.id.list) != null);
        assertEquals("Cottage", ElanTable.getById(id).name);

        ListView relisted = list();
        Jobs.await(() -> relisted.getAdapter().getCount() == 1);
        View row = relisted.getAdapter().getView(0, null, relisted);
        View selectBox = row.findViewById(R.id.container);
        // Clicks only when the box is still unchecked, so that after this step the gateway is
        // known to be selected. The next click then tries to deselect the only selected gateway.
        if (!((CheckBox) row.findViewById(R.id.elan_cbx)).isChecked()) {
            selectBox.performClick();
        }
        assertTrue(ElanTable.getById(id).selected);
        selectBox.performClick(); // the last selected gateway stays selected
        assertTrue(ElanTable.getById(id).selected);

        // A long press asks for confirmation; the positive button deletes, and the row count is
        // polled because deleting is asynchronous.
        relisted.getOnItemLongClickListener().onItemLongClick(relisted, row, 0, id);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.await(() -> ElanTable.countWithoutPromo() == 0);
    }

    @Test
    public void refusesAnEmptyNameAndAnAddressThatDoesNotAnswer() throws Exception {
        fill("", "127.0.0.1", "80");
        // The empty name is rejected at once, without waiting, so this check runs before anything
        // is sent.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.nameError)));
        // Pressed to leave the form, so that the next fill can reopen it through the add button.
        activity.findViewById(R.id.controlBoxLeft).performClick();
        fill("Nowhere", "127.0.0.1", "1");
        // The reachability check for the second entry finishes off the main thread, so the toast
        // is polled for.
        Jobs.await(() -> ShadowToast.showedToast(activity.getString(R.string.elan_not_reacheable)));
        assertEquals(0, ElanTable.countWithoutPromo());
        // Neither attempt got as far as a GET /api request to the gateway, and nothing was stored.
        assertFalse(gateway.requests.contains("GET /api"));
    }

    @Test
    public void findsTheGatewayBySearchAndStoresItUnderAName() throws Exception {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Gives the Wi-Fi manager DHCP info, because the search reads it before it sends
        // discovery.
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        activity.findViewById(R.id.search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView found = (ListView) activity.findViewById(android.R.id.list);
        // Rows only count once there are more than the header views, so the first found gateway
        // sits at the index equal to the header count.
        Jobs.await(() -> found.getAdapter().getCount() > found.getHeaderViewsCount());
        int position = found.getHeaderViewsCount();
        found.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the keyboard comes up
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(rename).getView()).setText("Garden house");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ElanTable.countWithoutPromo());
        assertEquals("Garden house", ElanTable.getByIp("127.0.0.1").name);
        assertTrue(gateway.requests.contains("UDP discovery"));
    }

    @Test
    public void wipesAndDownloadsTheDataAgain() throws Exception {
        fill("Home", "127.0.0.1", "80");
        Jobs.await(() -> ElanTable.countWithoutPromo() == 1);
        ListView list = list();
        Jobs.await(() -> list.getAdapter().getCount() == 1);
        // Clicks the row's select box so the install has a selected gateway to download from.
        list.getAdapter().getView(0, null, list).findViewById(R.id.container).performClick();
        // the install that MainActivity starts on resume
        activity.startService(new Intent(activity, RequestService.class).putExtra("requestType", RequestType.install));
        // The install fills two rooms from the gateway; this is the starting count the re-download
        // has to restore.
        Jobs.await(() -> RoomTable.count() == 2);
        activity.findViewById(R.id.downloadData).performClick();
        String question = activity.getString(R.string.downloading_data);
        // Polls until the latest dialog is an AlertDialog whose message is the downloading
        // question, because other dialogs may be showing before it.
        Jobs.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && question.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        // The rooms are already wiped while the question is still open; only the positive button
        // starts the download that brings back the two rooms.
        assertEquals(0, RoomTable.count());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.await(() -> RoomTable.count() == 2);
    }
}
