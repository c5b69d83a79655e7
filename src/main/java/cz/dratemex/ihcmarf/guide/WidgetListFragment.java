/*
 * Lets the user set a widget flag on each device and scene and saves those flags. Two loaders fill
 * the in-memory devices and scenes lists, and each finished load rebuilds one list and tells
 * WidgetListAdapter to redraw. Check box clicks change the busy or active flags of those same
 * objects. The save button writes every flag back through SceneTable and DeviceProvider, then asks
 * GuideActivity for the next page.
 */
package cz.dratemex.ihcmarf.guide;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.Scene;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.provider.SceneTable;

import java.util.ArrayList;
import java.util.List;

public class WidgetListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,View.OnClickListener  {
	
    ExpandableListView widgetList;
    String[] widgetSettings;
    /**
     * Shared with WidgetListAdapter and CheckChangeListener, which read and change the same
     * objects; the lists are cleared and refilled in place, never replaced.
     */
    List devices = new ArrayList();
    List scenes = new ArrayList();
    private List checkedDevices = new ArrayList();
    private List checkedScenes = new ArrayList();
    /**
     * Position of the group last expanded, or -1 before any has been; kept up to date by
     * ExclusiveGroupExpandListener.
     */
    int expandedGroup = -1;
	private boolean fromGuide = false;
	private WidgetListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with an arguments bundle, or getArguments returns null and
		// this call throws; a missing key reads as false.
		this.fromGuide = getArguments().getBoolean("fromGuide");	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View view = inflater.inflate(R.layout.fragment_widget_list, container, false);
		// Loaded before the adapter is created, because the adapter's group count and headers read
		// this array.
		widgetSettings = getResources().getStringArray(R.array.widget_settings);
		
		widgetList = (ExpandableListView) view.findViewById(R.id.widgetList);
		widgetList.setEmptyView(view.findViewById(R.id.widgetEmptyView));
		widgetList.setChildDivider(getResources().getDrawable(android.R.color.black));
		widgetList.setDividerHeight(0);
		widgetList.setOnGroupExpandListener(new ExclusiveGroupExpandListener(this));
		adapter = new WidgetListAdapter(this, getActivity());
		widgetList.setAdapter(adapter);

		view.findViewById(R.id.saveFromGuide).setOnClickListener(this);
		
		return view;
	}
		
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (getLoaderManager().getLoader(0) == null)
			getLoaderManager().initLoader(0, null, this);
		if (getLoaderManager().getLoader(1) == null)
			getLoaderManager().initLoader(1, null, this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Both loaders are destroyed on stop, so the next onStart queries devices and scenes
		// again, and the rebuilt lists drop any check changes that were not saved.
		getLoaderManager().destroyLoader(0);
		getLoaderManager().destroyLoader(1);
	}
	
	private void saveChanges(){		
		ProgressDialogManager.INSTANCE.show(R.string.savingDialog, getFragmentManager(),"saveWidgets", true);
		// Every scene's and device's current flag is written, checked or not, so items left
		// unchecked also get false written.
		for (Scene scene :(List<Scene>) scenes) {
			SceneTable.setWidget(scene.active, scene.id);
		}

		for (Device device :(List<Device>) devices) {
			DeviceProvider.setWidget(device.busy, device.identifier);
		}
		ProgressDialogManager.INSTANCE.dismiss();		
		((GuideActivity)getActivity()).showNextPage();
		
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
		case 0:
			// Loader 0 loads devices except those whose product_type is IR; loader 1 loads all
			// scenes sorted by name ascending. Any other id yields null.
			return new CursorLoader(getActivity(), DeviceProvider.DEVICES_URI, null, "product_type!='IR'", null, null);
		case 1:
			return new CursorLoader(getActivity(), SceneTable.contentUri, null, null, null, "name ASC");
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case 0:
			loadDevices(data);			
			break;
		case 1:
			loadScenes(data);
			break;
		}
		// Redraws after either loader finishes, since each one replaces only its own list.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
	
	
	public void loadDevices(Cursor data){
		// Cleared first, so a reload replaces the previous rows rather than appending to them.
		devices.clear();
		try {
			while (data.moveToNext()) {
				Device device = DeviceProvider.fromCursor(data);
				devices.add(device);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			data.close();
		}	
		for (Device dev : (List<Device>)devices) {
			if (dev.busy)
				checkedDevices.add(dev);
		}
	}
	
	public void loadScenes(Cursor data) {
		// Same steps as loadDevices, applied to scenes and their active flag.
		scenes.clear();
		try {
			while (data.moveToNext()) {
				Scene scene = SceneTable.fromCursor(data);
				scenes.add(scene);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			data.close();
		}
			
		for (Scene scene : (List<Scene>)scenes) {
			if (scene.active)
				checkedScenes.add(scene);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// Only the save button is registered with this listener, in onCreateView.
			case R.id.saveFromGuide:
				saveChanges();
				break;
		}
		
	}

}
