/*
 * Loads devices in name order, leaving out the product types IR, RFSTI-11B and RFSTI-11G, and
 * wraps the result in a FilteredCursor. The latest cursor is kept in a field so it can be
 * delivered again on restart. A content observer registered on each new cursor triggers a reload
 * when the data changes.
 */
package cz.dratemex.ihcmarf.provider.loaders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import cz.dratemex.ihcmarf.provider.DeviceProvider;

public class NonIrDeviceLoader extends AsyncTaskLoader<FilteredCursor> {

    private FilteredCursor cursor;

    public NonIrDeviceLoader(Context context) {
		super(context);
	}

	/**
	 * A change notification calls onContentChanged, which reloads at once while started; otherwise
	 * takeContentChanged picks it up on the next start.
	 */
	final ForceLoadContentObserver cursorObserver = new ForceLoadContentObserver();

	@Override
    public FilteredCursor loadInBackground() {
		return loadCursor();
	}

	public FilteredCursor loadCursor() {
		Cursor cursor = getContext().getContentResolver()
				.query(DeviceProvider.DEVICES_URI, null,
                        "product_type!=? AND product_type!='RFSTI-11B' AND product_type!='RFSTI-11G'",
                        new String[] {"IR"},
						"name ASC");

        FilteredCursor filteredCursor = new FilteredCursor(cursor);

        filteredCursor.registerContentObserver(cursorObserver);

        return filteredCursor;
    }

	@Override
    public void deliverResult(FilteredCursor data) {
		publishCursor(data);
	}

	/**
	 * The old cursor is closed only after the new one has been delivered, so the consumer never
	 * holds a closed cursor; a result that arrives after reset is closed at once.
	 */
	public void publishCursor(FilteredCursor newCursor) {
		if (isReset()) {
			if (newCursor != null) {
				newCursor.close();
			}
			return;
		}

		Cursor oldCursor = cursor;
		cursor = newCursor;

		if (isStarted()) {
			super.deliverResult(newCursor);
		}

		if (oldCursor != null && oldCursor != newCursor) {
			oldCursor.close();
		}
	}

	@Override
	protected void onStartLoading() {
		if (cursor != null) {
			publishCursor(cursor);
		}

		// Reloads if a change arrived while stopped or nothing is cached yet.
		if (takeContentChanged() || cursor == null) {
			forceLoad();
		}
	}

	@Override
    public void onCanceled(FilteredCursor data) {
		discardCursor(data);
	}

	public void discardCursor(FilteredCursor data) {
		if (data != null) {
			data.close();
		}
	}

	@Override
	protected void onReset() {
		onStopLoading();
		if (cursor != null) {
			releaseCursor();
		}
		cursor = null;
	}

	private void releaseCursor() {
		if (cursor != null) {
			cursor.close();
		}
	}

}
