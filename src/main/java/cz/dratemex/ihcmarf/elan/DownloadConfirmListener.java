/*
 * Handles the yes button of the download dialog: it starts RequestService with the install request
 * type. The owning task's fragment is used only to reach the activity.
 */
package cz.dratemex.ihcmarf.elan;

import android.content.DialogInterface;
import android.content.Intent;

import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.network.RequestType;

class DownloadConfirmListener implements DialogInterface.OnClickListener {

    final DownloadDataTask task;

    DownloadConfirmListener(DownloadDataTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.fragment.getActivity().startService(new Intent(task.fragment.getActivity(), RequestService.class).putExtra("requestType", RequestType.install));
    }
}
