/*
 * Lists scenes from the SceneTable loader and handles taps according to the hosting activity.
 * Outside SceneActivity a tap sends the scene's action through RequestSender. Inside it, a tap
 * opens SceneSettingsActivity and a long press asks to confirm deletion, passing a SceneFetchTask
 * that reports back to this fragment's Volley listeners. A successful response deletes the local
 * scene row and restarts SceneActivity, keeping the fromGuide flag.
 */
package cz.dratemex.ihcmarf.scenes;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.Scene;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.provider.SceneTable;
import cz.dratemex.ihcmarf.view.DialogHelper;

import org.json.JSONObject;

public class FragScenes extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, Response.Listener<JSONObject>, Response.ErrorListener {

	private ListView listView;
	private ScenesCursorAdapter adapter;
	String sceneName;
	private boolean isTwoPane;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set once on attach; it decides both how taps are handled and whether long presses are
		// handled.
		isTwoPane = activity instanceof SceneActivity;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_rooms,
                container, false);
        listView = (ListView) layoutView
                .findViewById(R.id.roomList);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // Keeps focusable children of a row from taking focus, so taps reach the list's item
        // listeners.
        listView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
        adapter = new ScenesCursorAdapter(this, getActivity());
        listView.setAdapter(adapter);
        return layoutView;
    }

	@Override
	public void onResume() {
        super.onResume();
        // Destroying the loader before init drops any cached result, so every resume reloads the
        // scenes instead of delivering the last cursor again.
        getLoaderManager().destroyLoader(0);
        getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader,
			Cursor scenes) {
		adapter.swapCursor(scenes);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Releases the adapter's reference to the cursor the loader is dropping.
		adapter.swapCursor(null);
	}

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return SceneTable.getScenesLoader(getActivity());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The row view's tag carries the Scene; position and id are not used.
        Scene s = (Scene) view.getTag();
        if (!isTwoPane) {
            RequestSender.INSTANCE.sendSceneAction(s.key, "url");
        } else {
            // fromGuide is passed on only when the activity has it set.
            if (((SceneActivity) getActivity()).fromGuide) {
                startActivity(new Intent(getActivity(),
                        SceneSettingsActivity.class)
                        .putExtra("scene", s).putExtra("fromGuide", true));
            } else {
                startActivity(new Intent(getActivity(),
                        SceneSettingsActivity.class)
                        .putExtra("scene", s));
            }
        }
    }
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		boolean wasHandled = false;
		Scene tag = (Scene) view.getTag();
		if (isTwoPane) {
			String format = getString(R.string.confirm_delete_scene, tag.label);
			DialogHelper.showConfirmDialog(this.getActivity(), format, null, new SceneFetchTask(FragScenes.this, tag, FragScenes.this));
			wasHandled = true;
		}
		// Returns false outside SceneActivity, leaving the long press unconsumed.
		return wasHandled;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Toast.makeText(getActivity(), R.string.cannotDeleteScene, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResponse(JSONObject response) {
		// On a successful response, deletes the local row for sceneName.
		SceneTable.deleteByServerId(sceneName);
        // With fromGuide, a new SceneActivity carries the flag; otherwise FLAG_ACTIVITY_CLEAR_TOP
        // returns to a running SceneActivity and clears the activities above it.
        if (((SceneActivity) getActivity()).fromGuide) {
            startActivity(new Intent(getActivity(), SceneActivity.class).putExtra("fromGuide", true));
        } else {
            startActivity(new Intent(getActivity(), SceneActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
	}

}
