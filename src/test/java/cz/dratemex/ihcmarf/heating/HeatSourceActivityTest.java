/*
 * Creates a heat source from the heating list and checks each refusal on save, then the JSON
 * posted to the gateway. The gateway is started before the test and stopped after it. Its request
 * log is what refused() checks for the absence of a POST and what the test reads for the final
 * body. Once the gateway has stored the source, the heating list is resumed to show it.
 */
package cz.dratemex.ihcmarf.heating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.Jobs;
import cz.dratemex.ihcmarf.activity.RoomMainActivityTest;
import cz.dratemex.ihcmarf.provider.HeatSourceTable;
import stubs.gateway.GatewayStandIn;

/** A new heat source: gateway, device and the areas it serves, saved at the gateway after its refusals. */
@RunWith(RobolectricTestRunner.class)
public class HeatSourceActivityTest {

    private GatewayStandIn gateway;

    @Before
    public void storeGateway() throws Exception {
        gateway = RoomMainActivityTest.startAndStoreGateway();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /** "save" shows the refusal and sends nothing. */
    private void refused(HeatSourceActivity source, int refusal) {
        source.findViewById(R.id.save).performClick();
        assertTrue(ShadowToast.showedToast(source.getString(refusal)));
        // Requests are never cleared within a test, so this check holds only for refusals made
        // before the successful save.
        assertFalse(gateway.requests.toString().contains("POST /api/temperature/sources"));
    }

    @Test
    public void newSourceWithItsDeviceAndAreasIsSavedAtTheGateway() throws Exception {
        HeatSettingActivity heat = HeatSettingActivityTest.open();
        heat.listView.expandGroup(2);
        heat.findViewById(R.id.add).performClick();
        HeatSourceActivity source = HeatSettingActivityTest.next(heat, HeatSourceActivity.class);
        refused(source, R.string.heat_source_failed_no_device);
        source.findViewById(R.id.elan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 of the gateway list is the one selected.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        source.findViewById(R.id.selectDevice).performClick();
        // Choosing "Lamp" is why the device is sent as "101".
        HeatCoolAreaActivityTest.pick(source, "devicePicker", "Lamp");
        refused(source, R.string.heat_source_failed_no_name);
        EditText name = (EditText) source.findViewById(R.id.name);
        name.setText("boiler");
        // "boiler" matches the stored "Boiler" when case is ignored, so the name is refused.
        refused(source, R.string.nameExist);
        name.setText("Heat pump");
        // The areas from the loader arrive after the screen is built, so the count is waited for
        // before anything is compared.
        Jobs.await(() -> source.adapter.getChildrenCount(0) == 1);
        // after a pause the areas are read again from the loader's cursor
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(source);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(source);
        // After the pause and resume the list must still hold exactly one area.
        assertEquals(1, source.adapter.getChildrenCount(0));
        refused(source, R.string.heat_source_failed_no_area);
        // The child view is built with no convertView and no parent, because only its check row is
        // used.
        View area = source.adapter.getChildView(0, 0, true, null, null);
        assertEquals("Living heating", HeatCoolAreaActivityTest.text(area.findViewById(R.id.deviceTextCheck)));
        // Checking "Living heating" puts its id, 109, in the areas array.
        area.findViewById(R.id.deviceTextCheck).performClick();
        source.findViewById(R.id.save).performClick();
        String post = "POST /api/temperature/sources ";
        Jobs.await(() -> gateway.requests.toString().contains(post));
        String found = gateway.requests.stream().filter(r -> r.startsWith(post)).findFirst().get();
        JSONObject sent = new JSONObject(found.substring(post.length()));
        assertEquals("Heat pump", sent.getString("label"));
        assertEquals("101", sent.getString("device"));
        assertEquals("[\"109\"]", sent.getJSONArray("areas").toString());
        // the gateway announces the change; back on the heating list, the new source is there
        Jobs.await(() -> HeatSourceTable.getAll().size() == 2);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(heat);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(heat);
        Jobs.await(() -> HeatSettingActivityTest.children(heat, 2).contains("Heat pump"));
    }
}
