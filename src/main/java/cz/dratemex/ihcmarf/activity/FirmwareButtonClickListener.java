/*
 * Click handler that passes the clicked view, cast to ImageView, and the dialog's activity to
 * FirmwareUpdate.promptDownload, then hides that view while keeping its layout space (INVISIBLE).
 */
package cz.dratemex.ihcmarf.activity;

import android.view.View;
import android.widget.ImageView;

import cz.dratemex.ihcmarf.network.FirmwareUpdate;

class FirmwareButtonClickListener implements View.OnClickListener {

    final FragDownloadFirmwareDialog dialog;
    final FirmwareUpdate downloader;

    FirmwareButtonClickListener(FragDownloadFirmwareDialog dialog, FirmwareUpdate downloader) {
        super();
        this.dialog = dialog;
        this.downloader = downloader;
    }

    @Override
    public void onClick(View view) {
        downloader.promptDownload((ImageView) view, dialog.getActivity());
        view.setVisibility(View.INVISIBLE);
    }
}
