/*
 * Click handler that asks FirmwareUpdate to delete its local files for the dialog's activity. When
 * the dialog's hasMissingVersion flag is set, it also removes from layout (GONE) the view captured
 * at construction, not the view that was clicked.
 */
package cz.dratemex.ihcmarf.activity;

import android.view.View;

import cz.dratemex.ihcmarf.network.FirmwareUpdate;

class FirmwareDownloadClickListener implements View.OnClickListener {

    final FragDownloadFirmwareDialog dialog;
    final FirmwareUpdate downloader;
    final View view;

    FirmwareDownloadClickListener(FragDownloadFirmwareDialog dialog, FirmwareUpdate downloader, View view) {
        super();
        this.dialog = dialog;
        this.downloader = downloader;
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        downloader.deleteLocalFiles(dialog.getActivity());
        if (dialog.hasMissingVersion) {
            this.view.setVisibility(View.GONE);
        }
    }
}
