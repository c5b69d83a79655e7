/*
 * Room editing screen built on an expandable list: every stored room is a group, and each group
 * lists all devices with check marks. Two loaders feed it while the fragment is resumed: 0 for
 * rooms and 1 for devices. Expanding a group records selectedGroup and pre-checks that room's
 * devices. Save posts the room with its checked devices as JSON, a long press asks to delete it
 * through ConfirmDeleteRunnable, and a tap or edit opens RoomAddFragment. The helper listener
 * classes read and write the package-private fields directly, so those fields are shared state.
 */
package cz.dratemex.ihcmarf.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.Location;
import cz.dratemex.ihcmarf.model.Room;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.provider.RoomDeviceTable;
import cz.dratemex.ihcmarf.provider.RoomTable;
import cz.dratemex.ihcmarf.view.DialogHelper;

public class RoomEditFragment extends Fragment implements LoaderCallbacks<Cursor>, OnClickListener,
		OnItemClickListener, OnItemLongClickListener, ErrorListener, Listener<JSONObject> {

	ExpandableListView roomList;
	List<Room> rooms;
	/**
	 * Room whose DELETE is in flight; ConfirmDeleteRunnable sets it and onResponse reads it.
	 */
	Room selectedRoom;
	/**
	 * Device positions on floorplans, refreshed in loadDevices; null until the device loader has
	 * finished once.
	 */
	List<Location> floorplanEntries;

	private List<Device> devices;
	private RoomExpandableAdapter roomAdapter;

	/**
	 * Devices ticked for the expanded room. RoomGroupExpandListener and DeviceCheckListener fill
	 * it, and saveRoom sends it.
	 */
	List<Device> checkedDevices;

	/**
	 * Index into rooms of the expanded group, or -1 before any group has expanded; collapsing a
	 * group does not reset it.
	 */
	int selectedGroup = -1;

	/**
	 * Registered in saveRoom and unregistered in onPause.
	 */
	private BroadcastReceiver loadingReceiver = new RoomEditFinishedReceiver(this);

	public static RoomEditFragment newInstance() {
		RoomEditFragment frag = new RoomEditFragment();
		Bundle args = new Bundle();

		args.putString("dummy", "");
		frag.setArguments(args);

		return frag;
	}

	public RoomEditFragment() {
		// These lists are created once and handed to the adapter in onCreateView. loadRooms and
		// loadDevices clear and refill the same objects, so assigning new lists would leave the
		// adapter showing the old ones.
		rooms = new ArrayList<Room>();
		devices = new ArrayList<Device>();
		checkedDevices = new ArrayList<Device>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View frag = inflater.inflate(R.layout.fragment_room_edit, container,
				false);

		((Button) frag.findViewById(R.id.add)).setOnClickListener(this);
		frag.findViewById(R.id.save).setOnClickListener(this);
		frag.findViewById(R.id.edit).setOnClickListener(this);

		roomList = (ExpandableListView) frag.findViewById(R.id.roomList);
		roomList.setEmptyView(frag.findViewById(R.id.roomEmptyView));
		roomList.setChildDivider(getResources().getDrawable(android.R.color.black));
		roomList.setDividerHeight(0);

		roomList.setOnItemLongClickListener(this);
		roomList.setOnItemClickListener(this);

		roomList.setOnGroupExpandListener(new RoomGroupExpandListener(this));
		roomList.setOnGroupCollapseListener(new RoomGroupCollapseListener(this));

		roomAdapter = new RoomExpandableAdapter(this, getActivity(), rooms, devices);
		roomList.setAdapter(roomAdapter);

		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loaders are created only when absent, and onPause destroys both, so each resume starts
		// them afresh.
		if (getLoaderManager().getLoader(0) == null)
			getLoaderManager().initLoader(0, null, this);
		if (getLoaderManager().getLoader(1) == null)
			getLoaderManager().initLoader(1, null, this);
	}

	@Override
	public void onPause() {
		super.onPause();

		ProgressDialogManager.INSTANCE.dismiss();

		// unregisterReceiver throws IllegalArgumentException when saveRoom never registered the
		// receiver, and that case is ignored here.
		try {
			getActivity().unregisterReceiver(loadingReceiver);
		} catch (IllegalArgumentException e) {

		}

		getLoaderManager().destroyLoader(0);
		getLoaderManager().destroyLoader(1);
	}

	public void showActionButtons() {
		View v = getView();
		v.findViewById(R.id.save).setVisibility(View.VISIBLE);
		v.findViewById(R.id.edit).setVisibility(View.VISIBLE);
	}

	public void hideActionButtons() {
		View v = getView();
		v.findViewById(R.id.save).setVisibility(View.INVISIBLE);
		v.findViewById(R.id.edit).setVisibility(View.INVISIBLE);
	}

	/**
	 * CLEAR_TOP brings an existing RoomSettingsActivity in the task to the front and finishes the
	 * activities above it.
	 */
	public void restartActivity() {
		Intent i;

		i = new Intent(getActivity(), RoomSettingsActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	public void addRoom() {
		Room r = new Room();
		showRoomFragment(r);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Toast.makeText(getActivity(), R.string.cannotDeleteRoom, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResponse(JSONObject response) {
		// selectedRoom was set again by ConfirmDeleteRunnable as it handed on this DELETE's
		// response, so this removes the same room locally.
		RoomTable.deleteByServerId(selectedRoom.address);
		startActivity(new Intent(getActivity(), RoomSettingsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Rebuilds rooms from the cursor. A row that fails to convert ends the reading, keeping the
	 * rooms read before it.
	 */
	private void loadRooms(Cursor c) {
		rooms.clear();

		try {
			while (c.moveToNext()) {
				Room r = RoomTable.fromCursor(c);
				rooms.add(r);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			c.close();
		}
	}

	/**
	 * Rebuilds devices in the same way, then reloads floorplanEntries so saveRoom and the expand
	 * listener see current positions.
	 */
	private void loadDevices(Cursor c) {
		devices.clear();

		try {
			while (c.moveToNext())
				devices.add(DeviceProvider.fromCursor(c));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
		}

		floorplanEntries = RoomDeviceTable.getAllDevices();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> l = null;
		switch (id) {
		case 0:
			l = RoomTable.getRoomsLoader(getActivity());
			break;
		case 1:
			l = DeviceProvider.loadAll(getActivity());
			break;
		}
		return l;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case 0:
			loadRooms(data);
			roomAdapter.notifyDataSetChanged();
			break;
		case 1:
			loadDevices(data);
			roomAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> listView, View root, int position, long id) {
		ConfirmDeleteRunnable r;
		TextView tv;
		String sConfirmMsg;

		tv = (TextView) root.findViewById(R.id.roomItemText);
		// The room name from the row goes into the confirm message, and the delete runs only if
		// the dialog invokes r. Returning true consumes the long press, so onItemClick does not
		// also fire.
		r = new ConfirmDeleteRunnable(this, root, this);
		sConfirmMsg = getString(R.string.confirm_delete_room, tv.getText());

		DialogHelper
				.showConfirmDialog(getActivity(), sConfirmMsg, null, r);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View root, int position, long id) {
		Room r = (Room) root.getTag();
		showRoomFragment(r);
	}

	private void showRoomFragment(Room r) {
		FragmentTransaction ft;
		Fragment frag;

		// Replaces the roomContent container with the editor and adds it to the back stack, so
		// Back returns to this list.
		ft = getFragmentManager().beginTransaction();
		frag = RoomAddFragment.newInstance(r, false);
		ft.replace(R.id.roomContent, frag, "add");
		ft.addToBackStack("addRoom");
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			// Saving needs at least one checked device. It uses selectedGroup, which the expand
			// listener sets before any checks can be made.
			if (checkedDevices.size() > 0)
				saveRoom(rooms.get(selectedGroup), checkedDevices);
			break;
		case R.id.add:
			addRoom();
			break;
		case R.id.edit:
			if (selectedGroup != -1) {
				Room r;
				r = rooms.get(selectedGroup);
				showRoomFragment(r);
			}
			break;
		}
	}

	public void saveRoom(Room r, List<Device> devices) {
		ProgressDialogManager.INSTANCE.show(R.string.addRoomDialog, getFragmentManager(), "waitDialog");
		getActivity().registerReceiver(loadingReceiver, new IntentFilter("loadingFinished"));

		JSONObject root = new JSONObject();
		JSONObject roomInfo = new JSONObject();

		try {
			root.put("id", r.address);

			roomInfo.put("label", r.label);
			roomInfo.put("type", r.roomType.getLabel());
			root.put("room info", roomInfo);

			if (r.imagePath == null)
				root.put("floorplan", JSONObject.NULL);
			else
				root.put("floorplan", r.imagePath);

			JSONObject deviceArray = new JSONObject();
			for (Device d : devices) {
				if (d == null)
					continue;

				// For a device that has a floorplan entry, the key comes from the device looked up
				// by that entry's sequence, and the value holds the entry's x and y.
				if (floorplanEntries.contains(d)) {
					JSONArray coordinates = new JSONArray();
					JSONObject deviceInfo = new JSONObject();

					coordinates.put(floorplanEntries.get(floorplanEntries.indexOf(d)).x);
					coordinates.put(floorplanEntries.get(floorplanEntries.indexOf(d)).y);

					deviceInfo.put("coordinates", coordinates);
					deviceArray.put(DeviceProvider.getById(floorplanEntries.get(
							floorplanEntries.indexOf(d)).sequence).serverId, deviceInfo);
				} else {
					JSONObject deviceInfo = new JSONObject();
					deviceInfo.put("coordinates", JSONObject.NULL);
					deviceArray.put(d.serverId, deviceInfo);
				}
			}
			root.put("devices", deviceArray);

			String url = "http://" + r.floorId + "/api/rooms";
			RequestSender.INSTANCE.sendJson(Method.POST, root, url, new RoomSaveListener(this),
					new RoomSaveErrorListener(this));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
