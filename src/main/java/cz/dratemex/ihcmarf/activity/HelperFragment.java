/*
 * Picks what the helper screen shows from the number of stored rooms. While resumed, it watches
 * the rooms loader. On each result it shows a tile view for more than one room and a device list
 * otherwise, replacing the child fragment only when the current one doesn't match the count.
 */
package cz.dratemex.ihcmarf.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.provider.RoomTable;

public class HelperFragment extends Fragment implements LoaderCallbacks<Cursor> {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_helper, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initLoader();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Destroying the loader on pause and creating it again in onResume means each resume
		// delivers a fresh room count.
		getLoaderManager().destroyLoader(0);
	}

	public void initLoader() {
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return RoomTable.getRoomsLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		int roomCount;
		Fragment f;
		boolean replaceNeeded;
		FragmentTransaction ft;

		roomCount = data.getCount();
		f = getChildFragmentManager().findFragmentById(R.id.fragHelperContent);
		replaceNeeded = false;

		// several rooms are shown as tiles, a single room as its device list
		if (f instanceof FragDevices && roomCount > 1)
			replaceNeeded = true;
		else if (f instanceof RoomTilesFragment && roomCount == 1)
			replaceNeeded = true;
		else if (f == null)
			replaceNeeded = true;

		// Example: with 3 rooms and FragDevices showing, a RoomTilesFragment is swapped in.
		// commitAllowingStateLoss lets the swap go ahead even if the load finishes after the state
		// was saved.
		if (replaceNeeded == true) {
			ft = getChildFragmentManager().beginTransaction();
			ft.replace(R.id.fragHelperContent, roomCount > 1 ? new RoomTilesFragment() : new FragDevices());
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

}
