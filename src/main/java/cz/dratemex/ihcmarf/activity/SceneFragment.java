/*
 * Lists the scenes from a loader in a grid and reacts to a tap in one of two ways, fixed when the
 * fragment attaches. Inside SceneActivity it opens the settings screen for that scene. Anywhere
 * else it sends the scene's action to the scene's owner over HTTP.
 */
package cz.dratemex.ihcmarf.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.model.Scene;
import cz.dratemex.ihcmarf.provider.SceneTable;
import cz.dratemex.ihcmarf.scenes.SceneActivity;
import cz.dratemex.ihcmarf.scenes.SceneSettingsActivity;

public class SceneFragment extends BaseModuleFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {
    private GridView sceneGrid;
    private SceneAdapter sceneAdapter;
    private boolean isSceneActivity;

    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object o) {
        a(loader, (Cursor) o);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isSceneActivity = activity instanceof SceneActivity;
    }

    @Override
    public View onCreateView(LayoutInflater lif, ViewGroup container, Bundle savedInstanceState) {
        View mView = lif.inflate(R.layout.fragment_scene, container, false);
        sceneGrid = (GridView) mView.findViewById(R.id.roomListMain);
        sceneGrid.setOnItemClickListener(this);
        sceneAdapter = new SceneAdapter(this, getActivity());
        sceneGrid.setAdapter(sceneAdapter);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Destroying first makes each resume run a new query instead of delivering the previous
        // cursor again.
        getLoaderManager().destroyLoader(0);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public android.support.v4.content.Loader onCreateLoader(int id, Bundle bundle) {
        // The id is ignored, because only loader 0 is ever started.
        return SceneTable.getScenesLoader(getActivity());
    }

    public void a(android.support.v4.content.Loader loader, Cursor cursor) {
        // swapCursor does not close the replaced cursor; the loader that produced it manages that
        // cursor.
        sceneAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {
        // unused
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Scene scene = (Scene) view.getTag();
        if (!isSceneActivity) {
            String url = scene.owner;
            url = "http://" + url.substring(0, url.lastIndexOf(":80")) + "/api/scenes/";
            RequestSender.INSTANCE.sendSceneAction(scene.key, url);
        } else {
            Intent intent = new Intent(getActivity(), SceneSettingsActivity.class);
            // Passing the Scene as an extra requires it to be Serializable or Parcelable.
            intent.putExtra("scene", scene);
            startActivity(intent);
        }
    }
}
