/*
 * Shows the stored cameras in a grid fed by a CursorLoader from CameraTable and opens
 * CameraViewActivity for the tapped one. The loader's cursor reaches CameraGridAdapter through
 * swapCursor, and the adapter loads snapshots with this fragment's ImageLoader, which is live only
 * between onResume and onPause. A tap wraps the cell's Camera tag in a one-item list under the
 * "cameras" key, the key BaseCameraFragment reads from its arguments.
 */
package cz.dratemex.ihcmarf.camera;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.activity.BaseModuleFragment;
import cz.dratemex.ihcmarf.model.Camera;
import cz.dratemex.ihcmarf.network.ImageLoader;
import cz.dratemex.ihcmarf.provider.CameraTable;

import java.util.ArrayList;

public class CameraGridFragment extends BaseModuleFragment implements
        AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor>
{

    /**
     * Created anew in onResume() and shut down in onPause(); rows must not bind while it is unset.
     */
    ImageLoader network;
    private CameraGridAdapter adapter;
    private GridView gridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_cameras,
                container, false);
        // The adapter starts without a cursor; rows appear once onLoadFinished swaps one in.
        adapter = new CameraGridAdapter(this, getActivity());
        gridView = (GridView) fragmentView.findViewById(R.id.cameraGrid);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(adapter);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Destroying first forces a fresh loader and query on each resume; initLoader alone would
        // reuse the loader kept from before.
        getLoaderManager().destroyLoader(0);
        getLoaderManager().initLoader(0, null, this);
        network = new ImageLoader();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The field keeps pointing at the shut-down loader until the next onResume replaces it.
        network.shutdown();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ArrayList<Camera> cameras = new ArrayList<Camera>();
        cameras.add((Camera) view.getTag());

        startActivity(
                new Intent(getActivity(), CameraViewActivity.class).putParcelableArrayListExtra(
                        "cameras", cameras));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return CameraTable
                .createCursorLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor leaves the old cursor open; the loader owns and closes it.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor before the loader closes it, so the grid never reads a closed cursor.
        adapter.swapCursor(null);
    }
}
