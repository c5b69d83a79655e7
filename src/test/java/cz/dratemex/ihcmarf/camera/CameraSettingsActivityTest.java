/*
 * Drives the camera settings screen, reached from settings item 4 and its third row, to add, edit
 * and delete cameras and to check the stream and control addresses stored for each camera type.
 * Helpers fill the form behind the add button, pick from list dialogs, save, and find rows in the
 * camera list, while the checks read CameraTable instead of the screen. Rows are found by laying
 * the list out again inside a poll, because the list is read again after a save. Each test stores
 * a fresh gateway as the selected one.
 */
package cz.dratemex.ihcmarf.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.Jobs;
import cz.dratemex.ihcmarf.activity.RoomMainActivityTest;
import cz.dratemex.ihcmarf.config.ConfigActivity;
import cz.dratemex.ihcmarf.device_schedule.DeviceSettingsActivityTest;
import cz.dratemex.ihcmarf.model.Camera;
import cz.dratemex.ihcmarf.model.CameraType;
import cz.dratemex.ihcmarf.provider.CameraTable;
import stubs.gateway.GatewayStandIn;

/** Cameras: add, edit and delete them in the camera settings (settings item 4, then "Cameras"). */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsActivityTest {

    private GatewayStandIn gateway;

    @Before
    public void storeGateway() throws Exception {
        gateway = RoomMainActivityTest.startAndStoreGateway();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    private static CameraSettingsActivity open() throws Exception {
        ConfigActivity config = (ConfigActivity) DeviceSettingsActivityTest.openSettingsItem(4);
        ListView items = (ListView) config.findViewById(R.id.settingsList);
        // Row 2 of the config list, passed as both position and id, leads to the camera settings.
        items.performItemClick(items.getChildAt(2), 2, 2);
        Intent next = shadowOf(config).getNextStartedActivity();
        return Robolectric.buildActivity(CameraSettingsActivity.class, next).setup().get();
    }

    private static void type(CameraSettingsActivity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    /** Fills the form the add button opens; a null type leaves the type unpicked. */
    private static void add(CameraSettingsActivity screen, String name, String address, String type) {
        // The add button shows the form; its fields are then typed by id on the whole screen.
        screen.findViewById(R.id.addCamera).performClick();
        View form = screen.findViewById(R.id.cameraFlipper);
        type(screen, R.id.cameraName, name);
        type(screen, R.id.cameraAddress, address);
        type(screen, R.id.cameraUsername, "root");
        type(screen, R.id.cameraPassword, "pass");
        // A null type leaves the picker untouched, which the refusal test needs.
        if (type != null) pick(form.findViewById(R.id.cameraType), type);
    }

    /** Opens the picker behind the view and picks the item. */
    private static void pick(View field, String item) {
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker opens as an AlertDialog list. Items are matched by their string form, the
        // first match is clicked, and the looper is idled so the choice is applied.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                shadowOf(dialog).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing item fails the test at once instead of saving a form with the wrong type.
        throw new AssertionError("no item " + item);
    }

    private static void relayout(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        // An exact 480 by 4000 layout gives the list room to build a row for each of the few
        // cameras these tests store.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    private static void save(CameraSettingsActivity screen) {
        screen.findViewById(R.id.saveCamera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list row showing the name, after the list has been read again. */
    private static View row(CameraSettingsActivity screen, String name) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.cameraList);
        // A one-element array lets the polling lambda hand back the row, because a lambda cannot
        // assign to a local it captures.
        View[] found = new View[1];
        Jobs.await(() -> {
            relayout(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = (TextView) list.getChildAt(i).findViewById(R.id.cameraItemText);
                // The last matching row wins; names are unique in these tests.
                if (name.equals(text.getText().toString())) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void open(CameraSettingsActivity screen, String name) throws Exception {
        View row = row(screen, name);
        ListView list = (ListView) screen.findViewById(R.id.cameraList);
        // The child index is used as the position, with the list laid out from its top.
        int position = list.indexOfChild(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static Camera stored(String name) {
        // getAll yields plain Objects, so each one is cast. null is returned when no stored camera
        // has the name.
        for (Object camera : CameraTable.getAll()) {
            if (name.equals(((Camera) camera).name)) return (Camera) camera;
        }
        return null;
    }

    /** The stream, left, up and zoom-in addresses of the stored camera. */
    private static List<String> urls(String name) {
        Camera camera = stored(name);
        return Arrays.asList(camera.streamUrl, camera.leftUrl, camera.upUrl, camera.zoomInUrl);
    }

    @Test
    public void addsEditsAndDeletesCamerasWithTheAddressesOfTheirType() throws Exception {
        // Foscam, Dahua and Nest are not offered by the type picker: such cameras, already stored, are edited
        for (CameraType kind : new CameraType[] { CameraType.Foscam, CameraType.Dahua, CameraType.Nest }) {
            Camera camera = new Camera();
            camera.name = kind.name();
            // Stored with the address old, so each edit below has to replace it and rebuild the
            // control addresses.
            camera.address = "old";
            camera.type = kind;
            CameraTable.insertCamera(RuntimeEnvironment.getApplication().getContentResolver(), camera);
        }
        CameraSettingsActivity screen = open();
        add(screen, "Axis", "http://axis.cam", "Axis");
        save(screen);
        add(screen, "Custom", "custom.cam/video", "Custom");
        save(screen);
        add(screen, "Door", "door.cam", "Intercom camera");
        save(screen);
        for (String name : new String[] { "Foscam", "Dahua", "Nest" }) {
            open(screen, name);
            type(screen, R.id.cameraAddress, name.toLowerCase() + ".cam");
            save(screen);
        }
        // Axis gets the mjpg stream path, ptz moves and zoom-in rzoom=-300.
        assertEquals(Arrays.asList("http://axis.cam/mjpg/video.mjpg", "http://axis.cam/axis-cgi/com/ptz.cgi?move=left",
                "http://axis.cam/axis-cgi/com/ptz.cgi?move=up", "http://axis.cam/axis-cgi/com/ptz.cgi?rzoom=-300"), urls("Axis"));
        // Custom streams from the typed address itself, appends the controls to the whole address
        // including /video, and zooms in with +300.
        assertEquals(Arrays.asList("http://custom.cam/video", "http://custom.cam/video/axis-cgi/com/ptz.cgi?move=left",
                "http://custom.cam/video/axis-cgi/com/ptz.cgi?move=up",
                "http://custom.cam/video/axis-cgi/com/ptz.cgi?rzoom=300"), urls("Custom"));
        // Shared prefix of the intercom pan and tilt address: left ends in 3 and up ends in 1.
        String pan = "http://door.cam/pantiltcontrol.cgi?PanSingleMoveDegree=10&TiltSingleMoveDegree=10&PanTiltSingleMove=";
        assertEquals(Arrays.asList("http://door.cam/image/jpeg.cgi", pan + "3", pan + "1",
                "http://door.cam/axis-cgi/com/ptz.cgi?rzoom=-300"), urls("Door"));
        // The Intercom camera entry of the picker is stored as DrateMex.
        assertEquals(CameraType.DrateMex, stored("Door").type);
        assertEquals(Arrays.asList("foscam.cam", "http://foscam.cam/axis-cgi/com/ptz.cgi?move=left",
                "http://foscam.cam/axis-cgi/com/ptz.cgi?move=up", "http://foscam.cam/axis-cgi/com/ptz.cgi?rzoom=300"), urls("Foscam"));
        // Dahua and Nest store this door-opening address where the other types store the up
        // address.
        String door = "/cgi-bin/accessControl.cgi?action=openDoor&channel=1&UserID=101&Type=Remote";
        assertEquals(Arrays.asList("http://dahua.cam/cgi-bin/snapshot.cgi?channel=1", "http://dahua.cam/axis-cgi/com/ptz.cgi?move=left",
                "http://dahua.cam" + door, "http://dahua.cam/axis-cgi/com/ptz.cgi?rzoom=300"), urls("Dahua"));
        // Nest's stream is a fixed Nest address with CAMERA_UUID left in, whatever address was
        // typed.
        assertEquals(Arrays.asList("https://nexusapi.camera.home.nest.com/get_image?uuid=CAMERA_UUID&width=320",
                "http://nest.cam/axis-cgi/com/ptz.cgi?move=left", "http://nest.cam" + door,
                "http://nest.cam/axis-cgi/com/ptz.cgi?rzoom=300"), urls("Nest"));
        // Three inserted cameras plus three added through the form.
        assertEquals(6, CameraTable.count());

        // edit: renaming keeps the one row
        open(screen, "Axis");
        type(screen, R.id.cameraName, "Garden");
        save(screen);
        // Renaming updates the same row: Axis is gone and Garden keeps Axis's stream.
        assertNull(stored("Axis"));
        assertEquals("http://axis.cam/mjpg/video.mjpg", stored("Garden").streamUrl);

        // delete: a long press asks first
        View garden = row(screen, "Garden");
        ListView list = (ListView) screen.findViewById(R.id.cameraList);
        int position = list.indexOfChild(garden);
        // The long-click listener is called directly, with the row's own position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, garden, position, list.getItemIdAtPosition(position));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm message names the camera being deleted.
        assertEquals("Delete camera Garden?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the delete run before the table is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(stored("Garden"));
        assertEquals(5, CameraTable.count());
    }

    @Test
    public void refusesAFormWithoutNameAddressOrTypeAndATakenName() throws Exception {
        CameraSettingsActivity screen = open();
        add(screen, "Axis", "axis.cam", "Axis");
        save(screen);
        // An empty name is refused even though the address and type are filled in.
        add(screen, "", "axis2.cam", "Axis");
        save(screen);
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.pleaseAddName)));
        // AXIS differs from the stored Axis only in case and must still be refused as taken.
        type(screen, R.id.cameraName, "AXIS");
        save(screen);
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.nameExist)));
        type(screen, R.id.cameraName, "Second");
        // With a new name, clearing the address makes the address the reason for the refusal.
        type(screen, R.id.cameraAddress, "");
        save(screen);
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.pleaseAddURL)));
        // The left control box leaves the form, so the next add starts again from the add button.
        screen.findViewById(R.id.controlBoxLeft).performClick();
        add(screen, "Second", "axis2.cam", null);
        save(screen);
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.pleaseAddCameraType)));
        // Of all these attempts only the first Axis was stored.
        assertEquals(1, CameraTable.count());
        // back from the form, the add button opens a blank one
        screen.onBackPressed();
        screen.findViewById(R.id.addCamera).performClick();
        // The name field is checked empty after reopening, so no text stays behind from the
        // refused forms.
        assertEquals("", ((TextView) screen.findViewById(R.id.cameraName)).getText().toString());
    }
}
