package cz.dratemex.ihcmarf.guide;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.provider.DeviceProvider;

/**
 * Binds device rows to item_menu views. Each row's tag is the Device built from the cursor; the
 * click handlers and DeleteDeviceRunnable read it back.
 */
class DeviceCursorAdapter extends CursorAdapter {

    private LayoutInflater inflater;

    final DeviceListFragment fragment;

    /**
     * Creates the adapter.
     * @param fragment the fragment showing the list
     * @param c the context
     * @param cursor the device cursor
     * @param autoRequery whether the cursor is requeried on changes
     */
    public DeviceCursorAdapter(DeviceListFragment fragment, Context c, Cursor cursor, boolean autoRequery) {
        // The fragment passes autoRequery false, so new data arrives only as new cursors from the
        // loader.
        super(c, cursor, autoRequery);

        this.fragment = fragment;

        inflater = LayoutInflater.from(c);
    }

    /**
     * Bind an existing view to the data pointed to by cursor
     *
     * @param view
     *         Existing view, returned earlier by newView
     * @param context
     *         Interface to application's global information
     * @param cursor
     *         The cursor from which to get the data. The cursor is already
     *         moved to the correct position.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The Device is rebuilt on every bind, so a recycled view's tag always matches the row it
        // now shows.
        Device dev = DeviceProvider.fromCursor(cursor);
        ((TextView) view.findViewById(R.id.itemText)).setText(dev.label);
        view.setTag(dev);
    }

    /**
     * Makes a new view to hold the data pointed to by cursor
     *
     * @param context
     *         Interface to application's global information
     * @param cursor
     *         The cursor from which to get the data. The cursor is already
     *         moved to the correct position
     * @param parent
     *         The parent to which the new view is attached to
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The list attaches the view itself; the parent is passed only for its layout parameters.
        return inflater.inflate(R.layout.item_menu, parent, false);
    }
}
