/*
 * Lists Elans found by a network search and saves the one the user picks. On resume and on refresh
 * it clears the results, queues a stop of SearchService, registers SearchResultReceiver and queues
 * a new start, each after one second. On pause it unregisters and stops the service at once. The
 * receiver passes results to addResult, which keeps one item per Elan identifier.
 */
package cz.dratemex.ihcmarf.elan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.guide.GuideActivity;
import cz.dratemex.ihcmarf.dispatch.ExtendedPositionListener;
import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.model.SyncInfo;
import cz.dratemex.ihcmarf.network.SearchService;
import cz.dratemex.ihcmarf.provider.ElanTable;

import java.util.HashMap;

public class ElanSearchFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ElanAdapter adapter;
    /**
     * Maps each Elan identifier to its item, so repeated broadcasts for the same Elan add it only
     * once.
     */
    private HashMap items;
    /**
     * Guards items and adapter together, so the map and the list always change as a pair.
     */
    private final Object lock = new Object();
    View headerView;
    /**
     * Also read by RenameElanListener to choose where to go after saving.
     */
    boolean fromGuide = false;

    /**
     * One receiver instance is kept, so the same object is registered and unregistered each time.
     */
    private BroadcastReceiver receiver = new SearchResultReceiver(this);

    private ExtendedPositionListener activityListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("fromGuide")) {
            fromGuide = getArguments().getBoolean("fromGuide");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_elan_search, container, false);

        items = new HashMap();
        adapter = new ElanAdapter(this, getActivity());
        headerView = view.findViewById(R.id.search_header);

        ListView lv = (ListView) view.findViewById(android.R.id.list);

        lv.setEmptyView(view.findViewById(R.id.cameraEmptyView));
        lv.setOnItemClickListener(this);
        lv.setAdapter(adapter);

        if (fromGuide) {
            view.findViewById(R.id.titleFromGuide).setVisibility(View.VISIBLE);
            view.findViewById(R.id.refresh).setVisibility(View.GONE);
            view.findViewById(R.id.refreshFromGuide).setVisibility(View.VISIBLE);
            view.findViewById(R.id.refreshFromGuide).setOnClickListener(this);
        } else {
            activityListener.onPositionChanged(R.string.back);
        }
        view.findViewById(R.id.refresh).setOnClickListener(this);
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
        clearResults();
        // The delayed stop and the delayed start both use 1000 ms and the stop is posted first, so
        // on the main looper the old service is stopped before the new start.
        stopSearch(true);
        startSearch();
    }

    private void startSearch() {
        IntentFilter filter = new IntentFilter("elan_searched");
        filter.addAction("elan_searched_end");
        filter.addAction("elan_searched_start");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

        new Handler().postDelayed(new StartSearchRunnable(this), 1000);
    }

    private void stopSearch(boolean bounce) {
        // Unregistering before the service stops keeps late results out of the just-cleared list.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        // true delays the stop through StopSearchRunnable; false stops the service at once.
        if (bounce) {
            new Handler().postDelayed(new StopSearchRunnable(this), 1000);
        } else {
            getActivity().stopService(new Intent(getActivity(), SearchService.class));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        clearResults();
        stopSearch(false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Header views count toward the list position, so the position is shifted by
        // getHeaderViewsCount to index the adapter; with no headers the shift is 0.
        ElanItem item = (ElanItem) adapter.getItem(position - ((ListView) adapterView).getHeaderViewsCount());
        item.elan.timestamp = item.status.getTimestamp();
        // a negative timestamp means the Elan has to be named first
        if (item.elan.timestamp < 0) {
            renameElan(item.elan);
        } else {
            // An Elan with a non-negative timestamp is saved under the name its status reports,
            // with no dialog.
            item.elan.name = item.status.getName();
            ElanTable.save(item.elan);
            if (fromGuide) {
                ((GuideActivity) getActivity()).showManualSetupFragment();
            } else {
                ((ElanActivity) getActivity()).showElanFragment(false);
            }
        }
    }

    private void renameElan(final Elan elan) {
        final EditText editText = new EditText(getActivity());
        // Posted 50 ms ahead on the EditText, so it runs after this method has already created and
        // shown the dialog below.
        editText.postDelayed(new ShowKeyboardRunnable(this, editText), 50);

        // Cancel only closes the dialog. OK hands the text to RenameElanListener, which saves only
        // a non-empty name.
        new AlertDialog.Builder(getActivity())
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new RenameElanListener(this, editText, elan))
                .setTitle(R.string.elan_name_dialog_title)
                .setMessage(R.string.elan_msg_dialog)
                .setView(editText)
                .create().show();
    }

    private void clearResults() {
        synchronized(lock) {
            items.clear();
            adapter.clear();
        }
    }

    void addResult(Elan aux, SyncInfo status) {
        synchronized(lock) {
            // A later broadcast for an identifier already listed is ignored, and the first status
            // seen is kept; two results for one identifier leave one row.
            if (!items.containsKey(aux.identifier)) {
                ElanItem item = new ElanItem(aux, status);
                items.put(aux.identifier, item);
                adapter.add(item);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.controlBoxLeft: {
                ((ElanActivity) getActivity()).showElanFragment(false);
                break;
            }
            case R.id.refresh:
            case R.id.refreshFromGuide: {
                // Refresh runs the same clear, delayed stop and restart sequence as onResume.
                clearResults();
                stopSearch(true);
                startSearch();
                break;
            }
        }
    }
}
