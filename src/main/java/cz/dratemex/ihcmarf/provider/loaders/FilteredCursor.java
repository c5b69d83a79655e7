/*
 * Presents only the displayable device rows of another cursor, hiding rows with no actions, locked
 * devices, and devices that carry both open-window settings. The constructor scans every row once
 * through DeviceProvider.fromCursor and records which raw rows survive. Every move method then
 * goes through moveToPosition, which turns a filtered position into a raw one, while getCount and
 * getPosition answer in filtered terms.
 */
package cz.dratemex.ihcmarf.provider.loaders;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.SparseIntArray;

import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceCommand;
import cz.dratemex.ihcmarf.provider.DeviceProvider;

public class FilteredCursor extends CursorWrapper {
    // maps filtered positions to positions in the wrapped cursor
    private SparseIntArray positionMap;

    public FilteredCursor(Cursor cursor) {
        super(cursor);

        int dataLength = cursor.getCount();
        positionMap = new SparseIntArray();
        int skippedDevices = 0;

        for (int i = 0; i < dataLength; i++) {
            cursor.moveToPosition(i);

            Device d = DeviceProvider.fromCursor(cursor);
            if (isDisplayable(d)) {
                // Example: with raw rows 0-3 and row 1 hidden, row 2 gets key 1 and row 3 gets key
                // 2, so the keys stay contiguous from zero.
                positionMap.put(i - skippedDevices, i);
            } else {
                skippedDevices++;
            }
        }
        cursor.moveToFirst();
    }

    private boolean isDisplayable(Device d) {
        // A device needs at least one action and must lack at least one of the two open-window
        // parameters, so a device holding both is left out.
        boolean b = d.actions != null && d.actions.length != 0
                && (d.getActionByParam(DeviceCommand.openWindowOffTime) == null
                || d.getActionByParam(DeviceCommand.openWindowSensitivity) == null);
        return b && !d.isLocked();
    }

    @Override
    public boolean move(int offset) {
        return moveToPosition(getPosition() + offset);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(getPosition() + 1);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(getPosition() - 1);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(getCount() - 1);
    }

    @Override
    public boolean moveToPosition(int position) {
        // When the position is out of range it returns false and leaves the wrapped cursor where
        // it was.
        if (position >= getCount() || position < 0) {
            return false;
        }
        return super.moveToPosition(positionMap.get(position));
    }

    @Override
    public int getCount() {
        return positionMap.size();
    }

    @Override
    public int getPosition() {
        // Looks the raw position up among the values, and keyAt turns it back into the filtered
        // position; this gives -1 when the wrapped cursor is on a hidden row or before the first
        // row.
        int value = positionMap.indexOfValue(super.getPosition());
        return value < 0 ? -1 : positionMap.keyAt(value);
    }
}
