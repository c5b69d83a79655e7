/*
 * Volley error callback for BackupManager.uploadBackup. It logs the failure, shows the
 * upload-failed toast through the manager's context and dismisses the progress dialog that
 * uploadBackup opened.
 */
package cz.dratemex.ihcmarf.network;

import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.mitalor.log.Logger;

class UploadErrorListener implements com.android.volley.Response.ErrorListener {

    final BackupManager manager;

    UploadErrorListener(final BackupManager manager) {
        this.manager = manager;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        Logger.debug(this.getClass(), "eLAN backup upload failed");
        // manager.context must be non-null, since uploadBackup never sets it.
        Toast.makeText(manager.context,manager.context.getString(R.string.upload_unsuccesfull), Toast.LENGTH_LONG).show();
        ProgressDialogManager.INSTANCE.dismiss();
    }
}
