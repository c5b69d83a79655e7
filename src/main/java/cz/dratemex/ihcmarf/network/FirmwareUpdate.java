/*
 * Holds one firmware component's server data (version, MD5 hash and download link) and manages its
 * local copy at firmware/<component>/<version>/data.bin under the app's external files directory.
 * promptDownload and confirmDownload check for Wi-Fi and either ask about mobile data or call
 * startDownload directly. startDownload clears old copies, registers DownloadCompleteReceiver and
 * enqueues a DownloadManager request; the receiver then reads downloadId, hash, localPath, dialog
 * and callback from this object. findLocalFirmware, isUpToDate and readFirmwareBytes find and read
 * the stored copy.
 */
package cz.dratemex.ihcmarf.network;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.activity.FragDownloadFirmwareDialog;
import cz.dratemex.ihcmarf.common.VersionComparator;
import cz.mitalor.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

/**
 * Třída umožňující pro konkrétní komponenty firmwaru hostovat následující informace:
 * - componentName - název komponenty, které se aktualizace týká
 * - hash - MD5 hash souboru firmwaru
 * - version - verze firmwaru
 * - downloadLink - URL, kde je dostupný ke stažení daný firmware
 */
public class FirmwareUpdate {
    private String componentName, downloadLink, version;
    /**
     * Expected MD5 from the catalogue. It is package-private so that DownloadCompleteReceiver can
     * compare it with the downloaded file.
     */
    String hash;
    /**
     * Path relative to the external files directory. Only startDownload sets it, so it stays null
     * until a download starts.
     */
    String localPath;

    public FirmwareUpdate(String componentName) {
        this.componentName = componentName;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public String getComponentName() {
        return componentName;
    }

    @Override
    public String toString() {
        return "FirmwareUpdate{" +
                "hash='" + hash + '\'' +
                ", version='" + version + '\'' +
                ", downloadLink='" + downloadLink + '\'' +
                ", componentName='" + componentName + '\'' +
                '}';
    }

    /**
     * Spustí stahování firmwaru. Pokud zařízení není připojené přes Wi-Fi, nejdříve se
     * dialogem zeptá, zda firmware stáhnout přes mobilní data.
     * @param view ikona, která se po odmítnutí nebo zrušení dialogu znovu zobrazí
     * @param context kontext
     */
    public void promptDownload(ImageView view, Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no connection; that case is treated as
        // not Wi-Fi, so the warning dialog is shown.
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();
        if (mWifi == null || mWifi.getType() != ConnectivityManager.TYPE_WIFI) {
            // In this variant, the cancel button and the back key both make the icon view visible
            // again, and neither one calls the callback.
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.mobile_data_usage))
                    .setMessage(context.getString(R.string.mobile_data_warning))
                    .setPositiveButton(
                            context.getString(R.string.download),
                            new MobileDataAcceptListener(this, context))
                    .setNegativeButton(android.R.string.cancel,
                            new MobileDataDialogCancelListener(this, view))
                    .setOnCancelListener(
                            new MobileDataCancelListener(this, view)
                    )
                    .show();
        } else {
            startDownload(context);
        }
    }

    /**
     * Smaže lokální soubory komponenty a spustí stažení firmwaru přes DownloadManager
     * do externího adresáře aplikace.
     * @param context kontext
     */
    final void  startDownload(Context context) {
        // Removes every stored version of this component first, so at most one version stays on
        // disk after the download. It also refreshes the dialog before the new file exists.
        deleteLocalFiles(context);
        // For component X and version 1.2 this gives firmware/X/1.2/data.bin. The version must
        // already be set from the catalogue; otherwise the text null becomes part of the path.
        localPath = "firmware/" + componentName + "/" + version + "/data.bin";
        // Strips the file name to get the directory, for example firmware/X/1.2, which is created
        // below.
        String dirPath = localPath.substring(0, localPath.lastIndexOf('/'));
        File dir = new File(context.getExternalFilesDir(null) + "/" + dirPath);
        dir.mkdirs();
        Logger.info(getClass(), this.toString());
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(getDownloadLink()));
        // Both network types are allowed because the choice about mobile data was already made in
        // the dialog.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);

        // setNotificationVisibility exists from API 11 on; older systems use
        // setShowRunningNotification instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        } else {
            request.setShowRunningNotification(true);
        }

        //path to save downloaded content
        request.setDestinationInExternalFilesDir(context, null, localPath);

        // customizing notification
        request.setTitle(componentName + " " + version);
        request.setMimeType("application/octet-stream");

        // register listener
        context.registerReceiver(downloadReceiver, downloadCompleteFilter);

        // get download service and enqueue request
        DownloadManager manager = (DownloadManager) context.getApplicationContext()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // The receiver was registered just before enqueueing, so the completion broadcast cannot
        // arrive before it is listening. The id stored here is how DownloadCompleteReceiver
        // recognises this download, and a repeated call overwrites it, so only the latest download
        // is matched.
        downloadId = manager.enqueue(request);
        Logger.info(getClass(), "FW update download started");
    }

    /**
     * Vrátí název adresáře s lokálně uloženou verzí firmwaru této komponenty
     * (první po seřazení podle verze), nebo null, pokud žádná není.
     */
    public String findLocalFirmware(Context c) {
        // Scans the external files directory for firmware/<componentName> and returns a version
        // directory name such as 1.2, not a path.
        for (File f : c.getExternalFilesDir(null).listFiles()) {
            if (f.isDirectory()) {
                if (f.getName().equals("firmware")) {
                    for (File firmwaremodul : f.listFiles()) {
                        if (firmwaremodul.isDirectory()) {
                            if (firmwaremodul.getName().equals(getComponentName())) {
                                Logger.info(getClass(), "Local firmvare found " + getComponentName() + " " + Arrays.toString(firmwaremodul.list()));
                                File[] files = firmwaremodul.listFiles();
                                // Which version comes first follows the sign convention of
                                // VersionComparator.compareVersions.
                                Arrays.sort(files,new FirmwareFileNameComparator(this));
                                // An empty component directory returns nothing here, so the scan
                                // continues and ends with null.
                                if (files.length > 0)
                                    return files[0].getName();

                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * při mazání souborů funkce rekurzivně projde konkrétní adresář a každý nalezený soubor v něm maže.
     */
    private void deleteRecursively(File fileOrDirectory) {
        // Children are deleted before their directory because File.delete cannot remove a
        // non-empty directory.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                this.deleteRecursively(child);

        fileOrDirectory.delete();
    }

    /**
     * Smaže všechny lokálně uložené verze firmwaru této komponenty a obnoví dialog.
     * @param context kontext
     */
    public void deleteLocalFiles(Context context) {
        // Removes firmware/<componentName> with all its versions. If the directory does not exist,
        // nothing is deleted and no error is raised.
        this.deleteRecursively(new File(context.getExternalFilesDir(null).getAbsolutePath() +
                "/firmware/" + componentName));
        if (this.dialog != null) {
            this.dialog.refreshComponents();
        }
    }

    /**
     * Optional dialog, refreshed after local files are deleted and after a download passes the MD5
     * check.
     */
    FragDownloadFirmwareDialog dialog;
    public void setDialog(FragDownloadFirmwareDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Vrací, zda je lokálně uložený firmware aktuální podle porovnání
     * lokální verze s verzí ze serveru.
     */
    public boolean isUpToDate(Context context) {
        String localVersion = this.findLocalFirmware(context);
        // The local directory name is compared with the server version, and equal or newer counts
        // as up to date. For example, local 1.2 against server 1.2 compares to 0 and returns true,
        // while having no local copy returns false.
        return localVersion != null && VersionComparator.compareVersions(localVersion, this.getVersion()) >= 0;
    }

    /**
     * Uses the same Wi-Fi check as promptDownload, but its negative button reports false to the
     * callback instead of showing an icon again.
     */
    public void confirmDownload(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();
        if (mWifi == null || mWifi.getType() != ConnectivityManager.TYPE_WIFI) {
            new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.mobile_data_usage))
                            .setMessage(context.getString(R.string.mobile_data_warning))
                            .setPositiveButton(
                                    context.getString(R.string.download),
                                    new MobileDataDialogAcceptListener(this, context))
                            .setNegativeButton(android.R.string.cancel,
                            new DownloadDeclineListener(this))
                            .show();
        } else {
            startDownload(context);
        }
    }

    /**
     * Receives true after a download passes the MD5 check, and false after a mismatch or when
     * mobile-data use is declined.
     */
    DownloadCallback callback;
    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * metoda vrací stažený firmware ve formě pole bajtů
     * @return pole bajtů, nebo null, pokud firmware není k dispozici
     */
    public byte[] readFirmwareBytes(Context context) {

        // Walks the same directories as findLocalFirmware, but sorts with
        // FirmwareDirNameComparator and reads data.bin from the first version directory.
        for (File f : context.getExternalFilesDir(null).listFiles()) {
            if (f.isDirectory()) {
                if (f.getName().equals("firmware")) {
                    for (File firmwaremodul : f.listFiles()) {
                        if (firmwaremodul.isDirectory()) {
                            if (firmwaremodul.getName().equals(this
                                    .getComponentName())) {
                                File[] files = firmwaremodul.listFiles();
                                Arrays.sort(files,new FirmwareDirNameComparator(this));

                                try {
                                    // Concatenating the File uses its full path, giving
                                    // <externalFilesDir>/firmware/<component>/<version>/data.bin.
                                    String path = files[0] + "/data.bin";
                                    FileInputStream fileInputStream = new FileInputStream(path);

                                    File file =new File(path);
                                    // The buffer is sized from the file length, cast to int.
                                    byte[] bFile = new byte[(int) file.length()];

                                    //convert file into array of bytes
                                    fileInputStream.read(bFile);
                                    byte [] bs = bFile;

                                    return bs;
                                } catch (FileNotFoundException e) {
                                    // If data.bin cannot be opened or read, the error is logged
                                    // and the walk continues, ending with null.
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }




                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    private String downloadCompleteAction = DownloadManager.ACTION_DOWNLOAD_COMPLETE;
    private IntentFilter downloadCompleteFilter = new IntentFilter(downloadCompleteAction);
    /**
     * Each FirmwareUpdate has its own receiver instance, which startDownload registers and which
     * unregisters itself once its own download completes.
     */
    private BroadcastReceiver downloadReceiver = new DownloadCompleteReceiver(this);
    long downloadId;

    /**
     * Queries DownloadManager by id and returns true only if a row exists and its status is
     * STATUS_SUCCESSFUL. A missing row gives false.
     */
    boolean isDownloadSuccessful(long downloadId, Context context) {
        Logger.info(getClass(), "Checking download status for id: " + downloadId);

        boolean result = false;
        DownloadManager downloadManager = ((DownloadManager)context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE));
        DownloadManager.Query downloadQuery = new DownloadManager.Query();
        downloadQuery.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(downloadQuery);

        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor
                    .getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (status != DownloadManager.STATUS_SUCCESSFUL) {
                int reason = cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_REASON));
                Logger.info(getClass(), "Download not correct, status [" + status + "] reason [" + reason + "]");

                switch (reason) {
                    // Only insufficient space produces a toast; other reasons are just logged.
                    // Falling through into default does nothing beyond the break.
                    case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                        Toast.makeText(context, context.getString(R.string.error_system_notEnoughSpace), Toast.LENGTH_SHORT).show();
                    default:
                        break;
                }
            } else {
                result = true;
            }
        }
        return result;
    }
}
