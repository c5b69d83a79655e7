/*
 * Exercises the rows of OtherSettingsActivity against a GatewayStandIn that reports controller
 * firmware 1.2.3 and offers 1.2.4 for download. open walks the real path from the launcher,
 * through the install, to settings and then to this screen. row fetches a row view by its
 * position, and confirm accepts the mobile-data prompt. Downloads are finished by the test itself
 * in place of DownloadManager, and the push test delivers a GCM broadcast and follows the
 * notification it posts back into the screen.
 */
package cz.dratemex.ihcmarf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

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
import cz.dratemex.ihcmarf.common.AppPreferences;
import stubs.gateway.GatewayStandIn;

/** Firmware, backup, push and the other rows of the other-settings screen. */
@RunWith(RobolectricTestRunner.class)
public class OtherSettingsActivityTest {

    /**
     * Row positions in the other-settings list, read through row; positions 2 and 8 are not used
     * here.
     */
    private static final int FAVOURITES = 0, SYNC_TIME = 1, PUSH = 3, CHECK_FIRMWARE = 4, FIRMWARE_DOWNLOAD = 5,
            BACKUP_DOWNLOAD = 6, BACKUP_UPLOAD = 7, LICENSE = 9;

    private GatewayStandIn gateway;

    @Before
    public void storeGateway() throws Exception {
        gateway = RoomMainActivityTest.startAndStoreGateway();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /** Starts the program, waits for the install, opens settings and there item 5. */
    private static OtherSettingsActivity open() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // A non-empty FIRMWARE_URL marks that the install has stored the gateway's firmware data,
        // which the firmware rows need.
        Jobs.await(() -> !AppPreferences.INSTANCE.getString("FIRMWARE_URL").isEmpty());
        main.findViewById(R.id.settingsBtn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        SettingsActivity2 settings = Robolectric.buildActivity(SettingsActivity2.class, next).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.settingsList);
        // The row view comes from the adapter and is passed with position 5, the sixth settings
        // row, which is expected to open OtherSettingsActivity.
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
        next = shadowOf(settings).getNextStartedActivity();
        assertEquals(OtherSettingsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(OtherSettingsActivity.class, next).setup().get();
    }

    private static View row(OtherSettingsActivity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.settingsList);
        // The adapter's items are the row views themselves, so clicking the returned view runs
        // that row's own click handler.
        return (View) list.getAdapter().getItem(position);
    }

    /** Answers the mobile-data question of the latest alert with its positive button. */
    private static void confirm() throws Exception {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The await follows the click so that the caller's next checks come after work the
        // accepted choice started.
        Jobs.await(() -> true);
    }

    @Test
    public void firmwareIsListedDownloadedCheckedUploadedAndDeleted() throws Exception {
        OtherSettingsActivity screen = open();
        // nothing downloaded yet: nothing goes to the controller
        row(screen, CHECK_FIRMWARE).performClick();
        // With no file downloaded, checking only reports the controller's version 1.2.3 as current
        // and uploads nothing.
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.update_version_is_up_to_date, "1.2.3")));
        row(screen, FIRMWARE_DOWNLOAD).performClick();
        Jobs.await(() -> screen.firmwareDialog.getView() != null
                && screen.firmwareDialog.getView().findViewById(R.id.update_elanRF).getVisibility() == View.VISIBLE);
        View component = screen.firmwareDialog.getView().findViewById(R.id.update_elanRF);
        TextView local = (TextView) component.findViewById(R.id.tv_downloadedVersion);
        assertEquals(" ELAN-RF", ((TextView) component.findViewById(R.id.tv_component)).getText().toString());
        assertEquals(" 1.2.4", ((TextView) component.findViewById(R.id.tv_serverVersion)).getText().toString());
        // The block with the local version stays hidden while no file of that component is
        // downloaded.
        assertEquals(View.GONE, component.findViewById(R.id.ll_localVersion).getVisibility());

        component.findViewById(R.id.iv_download).performClick();
        confirm();
        // the system's part: DownloadManager fetches the file from the stand-in, then announces it
        DownloadManager manager = (DownloadManager) screen.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // The test takes the request count minus one as the id of the newest request, the one the
        // download button just enqueued.
        long id = shadowOf(manager).getRequestCount() - 1;
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        // the user accepted mobile data, so the download may use it
        assertTrue((shadowOf(request).getAllowedNetworkTypes() & DownloadManager.Request.NETWORK_MOBILE) != 0);
        // The test does the DownloadManager's part: it copies the file at the request's URI to its
        // destination, marks the request successful and sends the completion broadcast with that
        // id.
        File target = new File(shadowOf(request).getDestination().getPath());
        target.getParentFile().mkdirs();
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Jobs.await(() -> ShadowToast.showedToast(screen.getString(R.string.file_download_sucessful)));
        // After the download succeeds the local version row shows 1.2.4 as up to date.
        assertEquals(screen.getString(R.string.update_version_is_up_to_date, "1.2.4"), local.getText().toString());

        assertFalse(gateway.requests.toString().contains("POST /api/configuration/firmware"));
        // the controller reports 1.2.3, so the downloaded 1.2.4 goes to it
        row(screen, CHECK_FIRMWARE).performClick();
        Jobs.await(() -> ShadowToast.showedToast(screen.getString(R.string.upload_succesfull)));
        // Now the local 1.2.4 is newer than the controller's 1.2.3, so checking uploads it; the
        // logged request carries the file name and the version.
        assertTrue(gateway.requests.contains("POST /api/configuration/firmware elan-rf-1.2.4.bin 1.2.4"));

        component.findViewById(R.id.iv_delete).performClick();
        // Deleting removes the downloaded file and brings the download button back.
        assertFalse(target.exists());
        assertEquals(View.VISIBLE, component.findViewById(R.id.iv_download).getVisibility());
    }

    @Test
    public void backupIsDownloadedListedAndUploadedBack() throws Exception {
        OtherSettingsActivity screen = open();
        row(screen, BACKUP_DOWNLOAD).performClick();
        confirm();
        File backup = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS
                + "/iHC-MARF_eLAN_backup"), "eLAN_Home_fw_1.2.3.bin");
        Jobs.await(backup::exists);
        // The backup's content comes from GET /api/configuration/data and is read back so the
        // upload can be compared with the same bytes.
        assertTrue(gateway.requests.contains("GET /api/configuration/data"));
        byte[] saved = Files.readAllBytes(backup.toPath());

        row(screen, BACKUP_UPLOAD).performClick();
        Jobs.await(() -> screen.dataHolder.getView() != null);
        ListView files = (ListView) screen.dataHolder.getView().findViewById(R.id.updateDataList);
        // The upload listing shows exactly one file, the backup just written.
        assertEquals(1, files.getAdapter().getCount());
        View file = files.getAdapter().getView(0, null, files);
        assertEquals("eLAN_Home_fw_1.2.3.bin", ((TextView) file.findViewById(R.id.itemUpdateFilename)).getText().toString());
        file.findViewById(R.id.btnUpload).performClick();
        confirm();
        // The upload body is expected to equal the saved bytes read as UTF-8 text.
        Jobs.await(() -> gateway.requests.contains("POST /api/configuration/data " + new String(saved, "UTF-8")));
    }

    @Test
    public void pushTokenIsRegisteredRemovedAndAnUpdateMessageOpensTheFirmwareDialog() throws Exception {
        OtherSettingsActivity screen = open();
        row(screen, PUSH).performClick();
        // The first tap on the push row registers a token with the gateway and the second tap
        // removes it again.
        Jobs.await(() -> gateway.pushTokens.size() == 1);
        // The token the app stored in its preferences must be the one the gateway received.
        String token = screen.getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("pref_push_id", null);
        assertEquals(token, gateway.pushTokens.get(0));
        row(screen, PUSH).performClick();
        Jobs.await(() -> gateway.pushTokens.isEmpty());

        // GCM delivers an update message to the app's receiver
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(screen.getPackageName())
                .putExtra("type", "ELKO_UPDATE").putExtra("device", "ELAN-RF").putExtra("version", "1.2.4")
                .putExtra("message", "new firmware");
        // The broadcast uses the GCM receive action with the package as category and carries type,
        // device, version and message extras.
        screen.sendBroadcast(message);
        Jobs.await(() -> true);
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotification returns null when nothing is posted under that id, so a missing
        // notification fails at the next line.
        Notification notification = shadowOf(notifications).getNotification(123);
        // The content text joins device and version with one space.
        assertEquals("ELAN-RF 1.2.4", shadowOf(notification).getContentText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Opening the notification's intent starts MainActivity, which is expected to forward at
        // once to OtherSettingsActivity with the firmware dialog already added.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OtherSettingsActivity.class.getName(), next.getComponent().getClassName());
        OtherSettingsActivity opened = Robolectric.buildActivity(OtherSettingsActivity.class, next).setup().get();
        assertTrue(opened.firmwareDialog.isAdded());
    }

    @Test
    public void favouritesTimeSyncAndLicenseRows() throws Exception {
        OtherSettingsActivity screen = open();
        row(screen, FAVOURITES).performClick();
        row(screen, SYNC_TIME).performClick();
        // One click on each row is expected to leave both preferences set to true.
        assertTrue(AppPreferences.INSTANCE.getBoolean(screen.getString(R.string.favouritesAfterStartKey)));
        assertTrue(AppPreferences.INSTANCE.getBoolean(screen.getString(R.string.syncTime)));
        row(screen, LICENSE).performClick();
        assertEquals(LicenseActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
