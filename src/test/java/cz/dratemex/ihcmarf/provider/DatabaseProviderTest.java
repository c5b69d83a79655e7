/*
 * Checks that an install fills the content provider's tables from the gateway, and that a later
 * device refresh drops a device the gateway has deleted. Before each test a gateway is started,
 * one gateway entry is saved and selected, and the install request is run to the end. request()
 * and the refresh both start RequestService with a RequestType extra and then run the started
 * services. count() reads table sizes through the provider's URI.
 */
package cz.dratemex.ihcmarf.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.dratemex.ihcmarf.Jobs;
import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.network.RequestType;
import stubs.gateway.GatewayStandIn;

/** The content provider stores what an install reads from the gateway, and drops what it lost. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseProviderTest {

    private GatewayStandIn gateway;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void install() throws Exception {
        gateway = Jobs.startGateway();
        Elan elan = new Elan();
        elan.name = "Home";
        elan.elanType = "rf";
        elan.ip = "127.0.0.1";
        elan.port = 80;
        // The entry is saved before it is marked selected, so updateSelected works on a stored
        // row. The install then talks to this gateway.
        ElanTable.save(elan);
        elan.selected = true;
        ElanTable.updateSelected(elan);
        request(RequestType.install);
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    private void request(RequestType type) throws Exception {
        app.startService(new Intent(app, RequestService.class).putExtra("requestType", type));
        // Started services are only queued until they are run here, so the install has finished
        // before the tests read any table.
        Jobs.runStartedServices();
    }

    private int count(String table) {
        // The count(*) projection returns one row with one column, so row 0, column 0 is the table
        // size.
        Cursor cursor = app.getContentResolver().query(Uri.parse("content://" + DatabaseProvider.authority + "/" + table),
                new String[]{"count(*)"}, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    @Test
    public void storesEveryTableThatTheInstallReads() {
        for (String table : new String[]{"elan", "rooms", "devices", "scenes", "productTypes", "deviceTypes",
                "roomTypes", "heatSource", "tempSchedule", "deviceSchedule"}) {
            // The table name is the assertion message, so a failure names the empty table.
            assertTrue(table, count(table) > 0);
        }
        assertEquals(11, count("devices"));
        // The raw count and RoomDeviceTable agree on all 11 installed devices.
        assertEquals(11, RoomDeviceTable.getAllDevices().size());
    }

    @Test
    public void dropsADeviceThatTheGatewayNoLongerHas() throws Exception {
        // Deletes device 110 straight at the gateway over HTTP, without the app, so only the
        // refresh below can tell the app about it.
        java.net.HttpURLConnection delete = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1/api/devices/110").openConnection();
        delete.setRequestMethod("DELETE");
        assertEquals(200, delete.getResponseCode());
        // what WebSocketService asks for when the gateway announces http://127.0.0.1/api/devices
        app.startService(new Intent(app, RequestService.class).putExtra("requestType", RequestType.devices)
                .putExtra("url", "http://127.0.0.1/api/devices"));
        Jobs.runStartedServices();
        // The refresh leaves 11 − 1 = 10 devices, and the lookup by server id no longer finds 110.
        assertEquals(10, count("devices"));
        assertEquals(null, DeviceProvider.getByServerId("110"));
    }
}
