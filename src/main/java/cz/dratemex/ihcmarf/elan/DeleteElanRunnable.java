/*
 * Deletes one stored Elan by id and runs as the confirmed action of the delete dialog. When that
 * Elan is the selected one, it first empties every local table of rooms, devices, scenes,
 * floorplans, types, heat sources and schedules and resets the Elan counters, so no data taken
 * from it stays behind.
 */
package cz.dratemex.ihcmarf.elan;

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

class DeleteElanRunnable implements Runnable {
    final ElanListFragment fragment;
    final long elanId;

    DeleteElanRunnable(ElanListFragment fragment, long elanId) {
        this.fragment = fragment;
        this.elanId = elanId;
    }

    @Override
    public void run() {

        // a selected Elan takes all local data with it
        if (ElanTable.getById(elanId).selected) {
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

            DeviceScheduleTable.deleteAll();

            ElanTable.resetCounters();
        }
        // Runs whether or not the Elan was selected, and only after its selected flag has been
        // read from this same row.
        ElanTable.deleteById(elanId);
    }

}
