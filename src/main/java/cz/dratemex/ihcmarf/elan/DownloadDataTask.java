/*
 * Clears all locally stored data on a worker thread and then asks the user, in a dialog, whether
 * to download new data. A yes starts the install request through DownloadConfirmListener; a no
 * only closes the dialog. The builder is made in onPreExecute and used in onPostExecute, both on
 * the main thread, so the dialog always follows the finished wipe.
 */
package cz.dratemex.ihcmarf.elan;

import android.app.AlertDialog;
import android.os.AsyncTask;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.provider.DeviceScheduleTable;
import cz.dratemex.ihcmarf.provider.DeviceTypeTable;
import cz.dratemex.ihcmarf.provider.ElanTable;
import cz.dratemex.ihcmarf.provider.FloorplanTable;
import cz.dratemex.ihcmarf.provider.HeatSourceTable;
import cz.dratemex.ihcmarf.provider.ProductTypeTable;
import cz.dratemex.ihcmarf.provider.RoomDeviceTable;
import cz.dratemex.ihcmarf.provider.RoomTable;
import cz.dratemex.ihcmarf.provider.RoomTypeTable;
import cz.dratemex.ihcmarf.provider.SceneTable;
import cz.dratemex.ihcmarf.provider.TempScheduleTable;

class DownloadDataTask extends AsyncTask<Void, Void, Void> {
    /**
     * Set in onPreExecute and read in onPostExecute; it stays null until execute is called.
     */
    AlertDialog.Builder dialogBuilder;
    final ElanListFragment fragment;

    DownloadDataTask(ElanListFragment fragment) {
       this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return clearLocalData(voids);
    }
    protected Void clearLocalData(Void... voids) {
        // clear all locally stored data
        RoomDeviceTable.clear();
        RoomTable.clear();
        DeviceProvider.deleteAll();
        SceneTable.clear();
        FloorplanTable.deleteAll();
        RoomTypeTable.clear();
        DeviceTypeTable.deleteAll();
        ProductTypeTable.clear();
        HeatSourceTable.deleteAll();
        TempScheduleTable.clear();
        ElanTable.resetCounters();
        DeviceScheduleTable.deleteAll();
        // A Void result type still needs a return value, and null is the only Void value.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        showDownloadDialog(result);
    }

    @Override
    protected void onPreExecute() {
        dialogBuilder = new AlertDialog.Builder(fragment.getActivity());
    }

    /**
     * The Void argument is unused. The positive button gets this task, so its listener can reach
     * the fragment and its activity.
     */
    protected void showDownloadDialog(Void option){
        dialogBuilder.setTitle(fragment.getString(R.string.downloadingNewData))
                .setMessage(fragment.getString(R.string.downloading_data))
                .setPositiveButton(fragment.getString(android.R.string.yes), new DownloadConfirmListener(this))
                .setNegativeButton(fragment.getString(android.R.string.no), null)
                .create()
                .show();
    }
}
