/*
 * Loads one device row, chosen by server id, on a background thread and delivers it again whenever
 * that row changes. The load registers a ForceLoadContentObserver on the cursor it keeps open, so
 * a change notification triggers a new load. deliverResult, onCanceled and onReset all pass
 * through replaceDevice or releaseCursor, and these share the cursor and device fields.
 */
package cz.dratemex.ihcmarf.provider;

import android.content.Context;
import android.database.Cursor;

import cz.dratemex.ihcmarf.model.Device;

public class DeviceLoader extends android.support.v4.content.AsyncTaskLoader {
    private Cursor cursor;
    private Device device;
    private String serverId;

    /**
     * When the observed data changes, this observer calls onContentChanged. That forces a reload
     * while the loader is started, or marks the content as changed for the next start.
     */
    final android.support.v4.content.Loader.ForceLoadContentObserver observer = new ForceLoadContentObserver();

    @Override
    public void onCanceled(Object device) {
        // A cancelled result is never delivered. The observed cursor is closed and the cached
        // device is cleared instead.
        onDeviceChanged((Device) device);
    }

    @Override
    public void deliverResult(Object device) {
        replaceDevice((Device) device);
    }

    @Override
    public Object loadInBackground() {
        return loadDevice();
    }

    public DeviceLoader(Context context, String id) {
        super(context);

        serverId = id;
    }

    /**
     * The cursor stays open on purpose so the observer keeps reporting changes; it is closed when
     * the next load's cursor replaces it, or in releaseCursor. If no row matches, device keeps its earlier value, which is null after a
     * release.
     */
    public Device loadDevice() {
       String[] projection  = projection();

        // The previous cursor keeps observing until the new one does, so no change is missed.
        Cursor previous = cursor;
        cursor = getContext().getContentResolver().query(DeviceProvider.DEVICES_URI, projection, "server_id=?", new String[]{serverId}, null);
        cursor.registerContentObserver(observer);
        if (previous != null) {
            previous.close();
        }

        if (cursor.moveToFirst()) {
            device = DeviceProvider.fromCursor(cursor);
        }

        return device;
    }

    /**
     * DeviceProvider.fromCursor reads name, type, server_id, product_type, address, state,
     * actions, _id and oldState without checking that they exist, so those columns must stay in
     * this list. It reads schedule and holiday_schedule only when they are present.
     */
    protected String[] projection() {
        String [] projection = new String[]{
                "name",
                "type",
                "schedule",
                "holiday_schedule",
                "server_id",
                "product_type",
                "address",
                "state",
                "actions",
                "_id",
                "oldState"
        };

        return projection;
    }

    public void replaceDevice(Device newDevice) {
        // After a reset nothing is delivered; the loader only closes its cursor.
        if(isReset()) {
            releaseCursor();
            return;
        }

        Device oldDevice = device;
        device = newDevice;
        if(isStarted()) {
            super.deliverResult(newDevice);
        }

        if(oldDevice != null && oldDevice != newDevice) {
            releaseCursor();
        }
    }

    @Override
    protected void onStartLoading() {
        if(device != null) {
            replaceDevice(device);
        }

        // takeContentChanged consumes the change flag set while the loader was stopped. Any number
        // of changes during a stop therefore cause a single reload on restart.
        if(takeContentChanged() || device == null) {
            forceLoad();
        }
    }

    public void onDeviceChanged(Device device) {
        releaseCursor();
    }

    @Override
    protected void onReset() {
        onStopLoading();

        if(device != null) {
            releaseCursor();
        }

        device = null;
    }

    /**
     * Closing the cursor also stops change notifications until the next load registers the
     * observer again.
     */
    protected void releaseCursor() {
        if (cursor != null) {
            cursor.close();
        }
        device = null;
    }
}
