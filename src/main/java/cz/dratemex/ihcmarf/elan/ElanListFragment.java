/*
 * Shows the stored Elans in a list fed by a cursor loader and routes button and row clicks to the
 * setup guide or the Elan screen, depending on the fromGuide argument. Row taps open editing, long
 * taps confirm a delete done by DeleteElanRunnable, and the download button stops the WebSocket
 * service before DownloadDataTask wipes local data and offers a new install. Connection checks go
 * through CheckElanTask, which calls testConnection on a worker thread; a failed check deselects
 * the Elan.
 */
package cz.dratemex.ihcmarf.elan;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.guide.GuideActivity;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;
import cz.dratemex.ihcmarf.dispatch.ExtendedPositionListener;
import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.network.RequestType;
import cz.dratemex.ihcmarf.network.WebSocketService;
import cz.dratemex.ihcmarf.provider.ElanTable;
import cz.dratemex.ihcmarf.view.DialogHelper;

import java.net.HttpURLConnection;
import java.net.URL;

public class ElanListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DataRequester {
    private ElanListAdapter adapter;
    /**
     * Set in onAttach only when the activity implements ExtendedPositionListener; it is used in
     * onCreateView outside guide mode.
     */
    private ExtendedPositionListener activityListener;
    /**
     * Read from the arguments in onCreate. It decides which buttons are shown and which activity
     * type the click handlers cast to.
     */
    private boolean fromGuide = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments().containsKey("fromGuide")) {
            fromGuide = getArguments().getBoolean("fromGuide");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_elan_list, container, false);

        adapter = new ElanListAdapter(this, getActivity());

        ListView lv = (ListView) view.findViewById(android.R.id.list);
        lv.setEmptyView(view.findViewById(R.id.cameraEmptyView));
        lv.setOnItemClickListener(this);
        lv.setOnItemLongClickListener(this);
        lv.setAdapter(adapter);

        // In guide mode the add, search and download buttons are hidden, and the left and right
        // buttons lead to item editing and the next guide page.
        if (fromGuide) {
            view.findViewById(R.id.titleFromGuide).setVisibility(View.VISIBLE);
            view.findViewById(R.id.buttonsFromGuide).setVisibility(View.VISIBLE);
            view.findViewById(R.id.buttonsFromGuide).setOnClickListener(this);
            view.findViewById(R.id.add).setVisibility(View.GONE);
            view.findViewById(R.id.search).setVisibility(View.GONE);
            view.findViewById(R.id.downloadData).setVisibility(View.GONE);
            view.findViewById(R.id.leftButton).setOnClickListener(this);
            view.findViewById(R.id.rightButton).setOnClickListener(this);
        } else {
            activityListener.onPositionChanged(R.string.back);
        }
        view.findViewById(R.id.add).setOnClickListener(this);
        view.findViewById(R.id.downloadData).setOnClickListener(this);
        view.findViewById(R.id.search).setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ExtendedPositionListener) {
            activityListener = (ExtendedPositionListener) activity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loader id 0 is the only one used here. On later resumes, initLoader reuses the existing
        // loader instead of creating a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return ElanTable.createLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Passes -1 instead of a row id, the same value the add button passes.
            case R.id.leftButton: {
                ((GuideActivity) getActivity()).showItemEdit(-1);
                break;
            }
            case R.id.rightButton: {
                // getSelectedId gives -1 when no Elan is selected. In that case only a toast is
                // shown, the install is not started and the guide does not move on.
                if (ElanTable.getSelectedId()!=-1) {
                    getActivity().startService(new Intent(getActivity(), RequestService.class).putExtra("requestType", RequestType.install));
                    ((GuideActivity) getActivity()).showNextPage();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.pleaseSelectElan),Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.add: {
                ((ElanActivity) getActivity()).showEditFragment(true, -1);
                break;
            }
            case R.id.controlBoxLeft: {
                getActivity().finish();
                break;
            }
            case R.id.search: {
                ((ElanActivity) getActivity()).showSearchFragment();
                break;
            }
            case R.id.downloadData: {
                downloadData();
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The cursor row id is passed on as the Elan id, to the guide or to the Elan activity
        // depending on the mode.
        if (fromGuide) {
            ((GuideActivity) getActivity()).showItemEdit(id);
        } else {
            ((ElanActivity) getActivity()).showEditFragment(false, id);
        }
    }

    @Override
    public void executeWithValue(DataType dataType, Object object) {

    }

    @Override
    public void executeWithValues(DataType dataType, Object... objects) {

    }

    private void downloadData() {
        // The WebSocket service is stopped before the task starts clearing the local tables.
        getActivity().stopService(new Intent(getActivity(), WebSocketService.class));
        new DownloadDataTask(this).execute();
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The Elan's name is read by row id for the confirm message; the deletion itself is left
        // to the runnable handed to the dialog.
        DialogHelper.showConfirmDialog(getActivity(), getString(R.string.confirm_delete_elan, ElanTable.getById(id).name), null, new DeleteElanRunnable(this, id));
        // Returning true consumes the long tap, so onItemClick does not also fire.
        return true;
    }

    void checkElanConnection(Elan elan) {
        // Only selected Elans are checked. The thread pool executor lets several checks run side
        // by side instead of waiting in AsyncTask's serial queue.
        if (elan.selected) {
            new CheckElanTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, elan);
        }
    }

    Boolean testConnection(Elan elan) {
        try {
            String sURL = "http://" + elan.ip + ":" + elan.port + "/api";
            Log.e("CONN", "CHECK CONN");

            ProgressDialogManager.INSTANCE.show(R.string.checkElanStatus, getFragmentManager(), "wait", false);
            HttpURLConnection connection = (HttpURLConnection) new URL(sURL).openConnection();
            // Connect and read each give up after 5000 ms, which limits how long the progress
            // dialog stays up for a host that does not answer.
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);

            // Only the connection is opened and no status code is read, so any HTTP answer counts
            // as reachable.
            connection.connect();

            Log.e("CONN", "CONN OK");
            ProgressDialogManager.INSTANCE.dismiss();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CONN", "CONN FAILED");
            ProgressDialogManager.INSTANCE.dismiss();
            // unreachable Elan gets deselected
            elan.selected = false;
            ElanTable.updateSelected(elan);
            return false;
        }


    }
}
