/*
 * Volley success callback for BackupManager.uploadBackup. It ignores the response text, shows the
 * upload-successful toast and then dismisses the progress dialog.
 */
package cz.dratemex.ihcmarf.network;

import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.mitalor.log.Logger;

class UploadSuccessListener implements com.android.volley.Response.Listener<String> {

    final BackupManager manager;

    UploadSuccessListener(final BackupManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(String response) {
        Logger.debug(this.getClass(), "eLAN backup successfully uploaded");
        // manager.context must be non-null, since uploadBackup never sets it.
        Toast.makeText(manager.context,manager.context.getString(R.string.upload_succesfull), Toast.LENGTH_LONG).show();
        ProgressDialogManager.INSTANCE.dismiss();
    }
}
