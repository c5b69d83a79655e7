/*
 * Exercises the heat/cool area editor against the local gateway server: opening the stored area,
 * limiting its heating devices and creating a new area through its refusals. Screens are reached
 * through HeatSettingActivityTest's open, children and next helpers. The editor's pickers are
 * driven through pick, which finds a dialog fragment by its tag and clicks a row by its shown
 * text. A save posts the area to the gateway, and sent parses the JSON body of the first matching
 * request so its fields can be checked.
 */
package cz.dratemex.ihcmarf.heating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.Jobs;
import cz.dratemex.ihcmarf.activity.RoomMainActivityTest;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.provider.loaders.ThermostatListLoader;
import stubs.gateway.GatewayStandIn;

/** A new heat/cool area: sensor, schedules, heating devices, saved at the gateway; its refusals. */
@RunWith(RobolectricTestRunner.class)
public class HeatCoolAreaActivityTest {

    private GatewayStandIn gateway;

    @Before
    public void storeGateway() throws Exception {
        // Same stored-gateway setup as the room tests, stopped after each test.
        gateway = RoomMainActivityTest.startAndStoreGateway();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /** Taps the row of the list dialog the fragment under the tag shows, once its rows are there. */
    static void pick(android.support.v4.app.FragmentActivity screen, String tag, String row) throws Exception {
        // Idling first lets the click that opened the picker commit its dialog fragment before it
        // is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment shown =
                (android.support.v4.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        ListView list = ((AlertDialog) shown.getDialog()).getListView();
        // Rows may load after the dialog shows, so the search waits for at least one.
        Jobs.await(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Row views are built from the adapter rather than taken from the list, so rows not
            // laid out can match too. Matching is by contained text, so "Week" also matches a
            // longer label that includes it.
            View item = list.getAdapter().getView(i, null, list);
            if (text(item).contains(row)) {
                // The listener is called directly, with the row's index as both position and id.
                list.getOnItemClickListener().onItemClick(list, item, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    static String text(View item) {
        // Joins the text of every TextView under the view, depth first and with no separator; any
        // other view without children yields an empty string.
        if (item instanceof android.widget.TextView) return ((android.widget.TextView) item).getText().toString();
        StringBuilder all = new StringBuilder();
        if (item instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) item).getChildCount(); i++) all.append(text(((android.view.ViewGroup) item).getChildAt(i)));
        }
        return all.toString();
    }

    private static void save(HeatCoolAreaActivity area, int refusal) {
        area.findViewById(R.id.save).performClick();
        // refusal 0 means no toast is expected; any other value is the string resource of the
        // toast this save must show.
        if (refusal != 0) assertTrue(ShadowToast.showedToast(area.getString(refusal)));
    }

    /** The body of the first request the gateway received that starts so. */
    private JSONObject sent(String request) throws Exception {
        // Requests are recorded as method, path, a space and the JSON body. request is that
        // prefix, so cutting it off leaves the body: "POST /api/devices {...}" gives "{...}". If
        // several requests match, the earliest is parsed.
        Jobs.await(() -> gateway.requests.toString().contains(request));
        String found = gateway.requests.stream().filter(r -> r.startsWith(request)).findFirst().get();
        return new JSONObject(found.substring(request.length()));
    }

    /** Opens the stored area "Living heating" from the heating settings. */
    private static HeatCoolAreaActivity openLivingHeating() throws Exception {
        // Child 0 of group 1 in the heating settings list is the stored area; clicking its text
        // starts the editor, which next returns.
        HeatSettingActivity heat = HeatSettingActivityTest.open();
        HeatSettingActivityTest.children(heat, 1);
        heat.adapter.getChildView(1, 0, false, null, heat.listView).findViewById(R.id.deviceText).performClick();
        return HeatSettingActivityTest.next(heat, HeatCoolAreaActivity.class);
    }

    @Test
    public void openedAreaShowsItsSettingsAndSavesItsHeatingDevices() throws Exception {
        HeatCoolAreaActivity area = openLivingHeating();
        assertEquals("Thermometer - " + area.getString(R.string.heat_cool_indoor_temperature_sensor), text(area.findViewById(R.id.tempSensorText)));
        assertEquals("Week", text(area.findViewById(R.id.tempScheduleText)));
        // Group 0 lists the area's heating devices; the wait covers their load, and child 1 is the
        // radiator valve.
        area.areaList.expandGroup(0);
        Jobs.await(() -> area.adapter.getChildrenCount(0) == 2);
        View valve = area.adapter.getChildView(0, 1, true, null, area.areaList);
        assertEquals("Radiator valve", text(valve.findViewById(android.R.id.text1)));
        // Marking the valve as central source must show up as "central source":true in the saved
        // heating devices.
        valve.findViewById(R.id.central_source).performClick();
        save(area, 0);
        JSONObject sent = sent("POST /api/devices ");
        // The stored area keeps id 109 when saved again.
        assertEquals("109", sent.getString("id"));
        assertEquals("[{\"id\":\"108\",\"central source\":true}]", sent.getJSONArray("heating devices").toString());
        assertEquals("{\"107\":\"temperature IN\"}", sent.getJSONObject("temperature sensor").toString());

        // another area's thermostat that lists no cooling devices is read too: its valve is left out
        Device other = DeviceProvider.getByServerId("109");
        // The area read as 109 is saved back with server id 110 and no cooling device list, so the
        // loader has another thermostat to read.
        other.serverId = "110";
        other.coolingDevices = null;
        DeviceProvider.save(other);
        // Valve 108 is in area 109's heating devices, and none of the devices offered here may be
        // it.
        for (Device offered : new ThermostatListLoader(area, "109", other.key).loadDevices()) {
            assertNotEquals("108", offered.serverId);
        }
    }

    @Test
    public void heatingDeviceOverTheGatewayLimitIsRefused() throws Exception {
        // The gateway's limit of zero heating devices is set before the editor opens, so it
        // applies from the start.
        gateway.setMaxCount("heatcoolarea", "heating devices", 0);
        HeatCoolAreaActivity area = openLivingHeating();
        area.areaList.expandGroup(0);
        Jobs.await(() -> area.adapter.getChildrenCount(0) == 2);
        CheckBox add = (CheckBox) area.adapter.getChildView(0, 1, true, null, area.areaList).findViewById(R.id.add);
        // The first click removes the valve the area already has; removing is not limited.
        add.performClick();
        // the valve left the area; the gateway allows no heating device, so it may not come back
        add.performClick();
        // The refused click leaves the box unchecked and shows the limit toast.
        assertFalse(add.isChecked());
        assertTrue(ShadowToast.showedToast(area.getString(R.string.max_heat_cool_area_heat_device_error)));
        save(area, 0);
        // The saved area carries an empty heating device list.
        assertEquals("[]", sent("POST /api/devices ").getJSONArray("heating devices").toString());
    }

    @Test
    public void newAreaIsSavedAtTheGatewayAfterItsRefusals() throws Exception {
        HeatSettingActivity heat = HeatSettingActivityTest.open();
        heat.listView.expandGroup(1);
        heat.findViewById(R.id.add).performClick();
        HeatCoolAreaActivity area = HeatSettingActivityTest.next(heat, HeatCoolAreaActivity.class);
        // The refusals come in order: no name, a name taken regardless of case, no sensor, then no
        // schedule. Each step fixes only the cause of the refusal before it.
        save(area, R.string.nameError);
        EditText name = (EditText) area.findViewById(R.id.name);
        // Differs from the stored "Living heating" only in case, and is still refused.
        name.setText("living HEATING");
        save(area, R.string.nameExist);
        name.setText("Bedroom");
        save(area, R.string.heat_cool_area_empty_sensor_error);
        area.findViewById(R.id.tempSensor).performClick();
        pick(area, "sensorPicker", "Thermometer");
        // the thermometer offers two sensors: the outdoor one
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        save(area, R.string.heat_cool_area_empty_schedule_error);
        area.findViewById(R.id.tempSchedule).performClick();
        pick(area, "schedulePicker", "Week");
        // The holiday schedule uses the same picker tag and the same Week schedule, so schedule
        // and schedule2 both carry 301.
        area.findViewById(R.id.tempScheduleHoliday).performClick();
        pick(area, "schedulePicker", "Week");
        save(area, 0);
        JSONObject sent = sent("POST /api/devices ");
        assertEquals("HeatCoolArea", sent.getJSONObject("device info").getString("product type"));
        assertEquals("Bedroom", sent.getJSONObject("device info").getString("label"));
        assertEquals("301", sent.getString("schedule"));
        assertEquals("301", sent.getString("schedule2"));
        assertEquals("{\"107\":\"temperature OUT\"}", sent.getJSONObject("temperature sensor").toString());
    }
}
