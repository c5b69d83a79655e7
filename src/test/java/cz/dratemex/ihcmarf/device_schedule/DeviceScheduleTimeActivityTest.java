/*
 * Drives a device time program from creation to deletion. It opens the settings screen through
 * DeviceSettingsActivityTest, fills the schedule form, and picks the device in a picker dialog. It
 * then moves on to DeviceScheduleTimeActivity, adds one slot and saves, and parses the JSON body
 * the gateway received. Finally it rebuilds the settings screen from the intent the time screen
 * starts, and deletes the schedule with a long press and confirmation.
 */
package cz.dratemex.ihcmarf.device_schedule;

import static cz.dratemex.ihcmarf.device_schedule.DeviceSettingsActivityTest.expand;
import static cz.dratemex.ihcmarf.device_schedule.DeviceSettingsActivityTest.pick;
import static cz.dratemex.ihcmarf.device_schedule.DeviceSettingsActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.Jobs;
import cz.dratemex.ihcmarf.activity.RoomMainActivityTest;
import cz.dratemex.ihcmarf.provider.DeviceScheduleTable;
import stubs.gateway.GatewayStandIn;

/** Device time programs: from settings item 1, group 2. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScheduleTimeActivityTest {

    private GatewayStandIn gateway;

    @Before
    public void storeGateway() throws Exception {
        gateway = RoomMainActivityTest.startAndStoreGateway();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    private static void idle() {
        // Runs every task queued on the main looper. Fragments added by a click and dialogs shown
        // by it exist only after this, so each click that opens something is followed by idle().
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savesAnAutomatScheduleAtTheGatewayAndDeletesIt() throws Exception {
        DeviceSettingsActivity screen = (DeviceSettingsActivity) DeviceSettingsActivityTest.openSettingsItem(1);
        expand(screen, 1);
        screen.findViewById(R.id.add).performClick();
        idle();
        View form = screen.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        ((EditText) form.findViewById(R.id.device_schedule_name)).setText("Evening");
        pick(form.findViewById(R.id.elan), "127.0.0.1:80");
        form.findViewById(R.id.device_schedule).performClick();
        idle();
        DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("picker");
        ListView devices = (ListView) picker.getView().findViewById(android.R.id.list);
        // The picker fills its list in the background, so the loop below waits until the adapter
        // has at least one row.
        Jobs.await(() -> devices.getAdapter() != null && devices.getAdapter().getCount() > 0);
        // Each row is built fresh by the adapter with no recycled view, and the one labelled
        // "Ceiling" has its rLayout clicked. If no row matches, nothing is picked and the
        // assertion on the field text fails.
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            View item = devices.getAdapter().getView(i, null, devices);
            if ("Ceiling".equals(((TextView) item.findViewById(R.id.device_text)).getText().toString())) {
                item.findViewById(R.id.rLayout).performClick();
            }
        }
        // Cancelling closes the picker; after idling, the form's field must show the chosen
        // device's label.
        picker.getDialog().cancel();
        idle();
        assertEquals("Ceiling", ((TextView) form.findViewById(R.id.device_schedule)).getText().toString());
        form.findViewById(R.id.next).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        DeviceScheduleTimeActivity times = Robolectric.buildActivity(DeviceScheduleTimeActivity.class, next).setup().get();

        // one slot, all day (from 00:00 to 00:00)
        times.findViewById(R.id.add).performClick();
        idle();
        DialogFragment slot = (DialogFragment) times.getSupportFragmentManager().findFragmentByTag("timeScheduleDialog");
        slot.getDialog().findViewById(R.id.save).performClick();
        idle();
        times.findViewById(R.id.save).performClick();
        // The request body follows the path in each recorded line, so the whole list is searched
        // as one string for the path prefix.
        Jobs.await(() -> gateway.requests.toString().contains("POST /api/automat/schedules"));
        String sent = null;
        // The last matching POST is kept, and its body is parsed from the first '{' onwards.
        for (String request : gateway.requests) if (request.startsWith("POST /api/automat/schedules")) sent = request;
        JSONObject schedule = new JSONObject(sent.substring(sent.indexOf('{')));
        assertEquals("Evening", schedule.getString("label"));
        // Ceiling is sent by its gateway id "102", the same id the upload test in
        // DeviceSettingsActivityTest expects for that device.
        assertEquals("102", schedule.getJSONArray("devices").getString(0));
        // the new slot takes the whole of monday in mode 5 (full brightness)
        assertEquals("[{\"duration\":1440,\"mode\":5}]", schedule.getJSONObject("schedule").getJSONArray("monday").toString());
        // One schedule is already stored, so two rows mean the new one was saved locally. After
        // the delete below the count returns to 1.
        Jobs.await(() -> DeviceScheduleTable.getAll().size() == 2);
        Intent back = shadowOf(times).getNextStartedActivity();
        assertEquals(DeviceSettingsActivity.class.getName(), back.getComponent().getClassName());

        screen = Robolectric.buildActivity(DeviceSettingsActivity.class, back).setup().get();
        expand(screen, 1);
        row(screen.list, "Evening").performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.await(() -> DeviceScheduleTable.getAll().size() == 1);
        assertTrue(gateway.requests.toString().contains("DELETE /api/automat/schedules/"));
    }
}
