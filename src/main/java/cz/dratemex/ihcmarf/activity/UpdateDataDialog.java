/*
 * Dialog listing backup files with an upload and a delete button on each row. Its fileManager and
 * updateAdapter are package-visible so the row listeners can reach both through the adapter's
 * dialog reference.
 */
package cz.dratemex.ihcmarf.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.network.BackupManager;

public class UpdateDataDialog extends android.support.v4.app.DialogFragment {
    private ListView updateList;
    UpdateFileAdapter updateAdapter;
    BackupManager fileManager;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog mDialog = new Dialog(getActivity(), getTheme());
        // Touches outside do not close the dialog, while the back key still cancels it.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(true);
        mDialog.setTitle(getString(R.string.upload_settings));
        // DialogFragment implements the dismiss listener, so a dismiss is routed back to the
        // fragment.
        mDialog.setOnDismissListener(this);
        return mDialog;
    }

    @Override
    public View onCreateView(LayoutInflater lif, ViewGroup container, Bundle savedInstanceState) {
        View mView = lif.inflate(R.layout.update_data_dialog, container, false);

        // The file list is read once here, and later deletions edit that list in place.
        fileManager = new BackupManager(lif.getContext());

        updateList = (ListView) mView.findViewById(R.id.updateDataList);
        updateAdapter = new UpdateFileAdapter(this, getActivity(), fileManager.listBackupFiles());
        updateList.setAdapter(updateAdapter);

        return mView;
    }
}
