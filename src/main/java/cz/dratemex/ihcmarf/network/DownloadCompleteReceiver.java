/*
 * Listens for the system download-complete broadcast for one FirmwareUpdate and checks that the
 * finished download is that update's and that it succeeded. It then compares the saved file's MD5
 * with the expected hash. On a match it shows a toast, refreshes the dialog and reports true; on a
 * mismatch it deletes the file and reports false.
 */
package cz.dratemex.ihcmarf.network;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.mitalor.log.Logger;

import java.io.File;
import java.io.IOException;

class DownloadCompleteReceiver extends BroadcastReceiver {
    final FirmwareUpdate update;

    DownloadCompleteReceiver(FirmwareUpdate firmwareUpdate) {
        update = firmwareUpdate;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        // Broadcasts arrive for every DownloadManager download; the id set by startDownload
        // filters out the others, and the receiver stays registered while it waits.
        if (referenceId != update.downloadId) {
            Logger.debug(getClass(), "Ingnoring unrelated download " + referenceId);
            return;
        }
        String action = intent.getAction();
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

            // unregister receiver, we don't need it anymore
            context.unregisterReceiver(this);

            // If DownloadManager reports anything other than success, the method ends without
            // touching the file or the callback.
            if (update.isDownloadSuccessful(referenceId, context)) {
                // check MD5
                try {
                    // The path is rebuilt as externalFilesDir + "/" + localPath, for example
                    // firmware/X/1.2/data.bin, which is where startDownload told DownloadManager
                    // to write. String.equals is case-sensitive, so the catalogue hash must be the
                    // 32-character lowercase hex that computeMd5 produces.
                    if (update.hash.equals(FirmwareUpdateManager.computeMd5(context.getExternalFilesDir(null).getAbsolutePath() + "/" + update.localPath))) {
                        Toast.makeText(context, context.getString(R.string.file_download_sucessful), Toast.LENGTH_SHORT).show();
                        if (update.dialog != null) {
                            update.dialog.refreshComponents();
                        }
                        if (update.callback != null) {
                            update.callback.onDownloadFinished(true);
                        }
                        Logger.info(getClass(), "FW sucessfully downloaded");
                    } else {
                        Toast.makeText(context, context.getString(R.string.file_dowload_error), Toast.LENGTH_SHORT).show();
                        // delete
                        new File(context.getExternalFilesDir(null).getAbsolutePath() + "/" + update.localPath).delete();
                        if (update.callback != null) {
                            update.callback.onDownloadFinished(false);
                        }
                        Logger.info(getClass(), "Error occurred while downloading file. MD5 doesn't match.");
                    }
                } catch (IOException e) {
                    // On a read error only a log entry is written; the callback is not invoked.
                    e.printStackTrace();
                    Logger.info(getClass(), "Error occurred while downloading file. Error while trying to read downloaded file.");
                }
            }
        }
    }
}
