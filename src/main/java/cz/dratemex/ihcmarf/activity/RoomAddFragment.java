/*
 * Lets the user create or edit a room and post it as JSON to the chosen elan. The Room passed in
 * through the arguments is the shared state: the name watcher, the pickers (through
 * executeWithValue) and the layout setup all write into it, and saveRoom validates it and sends
 * it. A cursor loader for the room's address fills a device-coordinates JSON object that goes into
 * the same request. A progress dialog and a "loadingFinished" receiver are started when the
 * request is sent; onPause dismisses and unregisters them.
 */
package cz.dratemex.ihcmarf.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.BitmapCache;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.dratemex.ihcmarf.common.UiResources;
import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;
import cz.dratemex.ihcmarf.guide.GuideActivity;
import cz.dratemex.ihcmarf.model.ArchiveEntry;
import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.model.Location;
import cz.dratemex.ihcmarf.model.Room;
import cz.dratemex.ihcmarf.model.RoomType;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.provider.ElanTable;
import cz.dratemex.ihcmarf.provider.FloorplanTable;
import cz.dratemex.ihcmarf.provider.RoomDeviceTable;
import cz.dratemex.ihcmarf.provider.RoomTable;
import cz.dratemex.ihcmarf.provider.RoomTypeTable;
import cz.dratemex.ihcmarf.view.ItemPickerDialogFragment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomAddFragment extends Fragment implements OnClickListener, Response.Listener<JSONObject>,
		ErrorListener, DataRequester, LoaderCallbacks<Cursor> {

	private String[] roomTypes;

	ArchiveEntry[] floorplans;
	/**
	 * Floorplan chosen for the room, or null when none is chosen; null is sent as a JSON null
	 * floorplan.
	 */
	private ArchiveEntry floorplan;
	Room room;
	/**
	 * Built by onLoadFinished and stays null until the first load completes; sendRoom then sends
	 * an empty object instead.
	 */
	private JSONObject devices;

	private ImageView roomTypeIcon;
	private TextView elanText;
	private TextView floorplanText;
	private NetworkImageView floorplanImage;
	private ImageLoader imageLoader;
	private boolean fromGuide = false;

	/**
	 * The room must not be null, because onCreate dereferences it without a check.
	 */
	public static RoomAddFragment newInstance(Room room, boolean fromGuide) {
		RoomAddFragment fragment = new RoomAddFragment();
		Bundle args = new Bundle();
		args.putSerializable("room", room);
		args.putBoolean("fromGuide", fromGuide);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing flag leaves fromGuide false, which selects the normal save button and return
		// path.
		if (getArguments().containsKey("fromGuide")) {
			fromGuide = getArguments().getBoolean("fromGuide");
		}

		imageLoader = new ImageLoader(RequestSender.INSTANCE.requestQueue, new BitmapCache(3));
		roomTypes = RoomTypeTable.getRoomTypeNames();
		room = (Room) getArguments().getSerializable("room");
		floorplans = FloorplanTable.getAll();
		// Takes the first floorplan whose title equals the stored image path; when none matches,
		// floorplan stays null and the room shows no plan.
		if (room.imagePath != null) {
			for (ArchiveEntry entry : floorplans) {
				if (entry.title.equals(room.imagePath)) {
					floorplan = entry;
					break;
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_room_add, container, false);

		// In guide mode the guide title and guide save button are shown instead of the normal save
		// button; both buttons end in saveRoom.
		if (fromGuide) {
			v.findViewById(R.id.titleFromGuide).setVisibility(View.VISIBLE);
			v.findViewById(R.id.saveFromGuide).setVisibility(View.VISIBLE);
			v.findViewById(R.id.saveFromGuide).setOnClickListener(this);
			v.findViewById(R.id.save).setVisibility(View.GONE);
		}
		
		Button save = (Button) v.findViewById(R.id.save);
		save.setOnClickListener(this);
		EditText roomName = (EditText) v.findViewById(R.id.roomName);
		roomName.addTextChangedListener(new RoomNameWatcher(this));
		floorplanText = (TextView) v.findViewById(R.id.roomFloorplanTxt);
		floorplanText.setOnClickListener(this);
		roomTypeIcon = (ImageView) v.findViewById(R.id.roomTypeTxt);
		roomTypeIcon.setOnClickListener(this);
		elanText = (TextView) v.findViewById(R.id.selectElan);
		elanText.setOnClickListener(this);
		floorplanImage = (NetworkImageView) v.findViewById(R.id.roomFloorplan);

		if (room != null) {
			roomName.setText(room.label);
			// Defaulting here matters, because sendRoom calls room.roomType.getLabel() and would
			// fail on a null type.
			if (room.roomType == null) {
				room.roomType = RoomType.misc;
			}
			roomTypeIcon.setImageDrawable(getResources().getDrawable(
					UiResources.roomIcons(room.roomType)[1]));
			elanText.setText(room.floorId);
			if (floorplan != null) {
				floorplanText.setText(floorplan.title);
				floorplanImage.setImageUrl(floorplan.path, imageLoader);
			}
		}
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The loader is destroyed in onPause, so each resume starts a fresh query and rebuilds
		// devices.
		if (getLoaderManager().getLoader(0) == null) {
			getLoaderManager().initLoader(0, null, this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		ProgressDialogManager.INSTANCE.dismiss();
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver was never
			// registered, which is the case when nothing was sent before pausing.
			getActivity().unregisterReceiver(loadingReceiver);
		} catch (IllegalArgumentException e) {
		}
		getLoaderManager().destroyLoader(0);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return RoomDeviceTable.getRoomDeviceCoordsLoader(getActivity(), room.address);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Each cursor row becomes one entry keyed by its server id; for example a row with id "7",
		// x 10 and y 20 adds "7": {"coordinates": [10, 20]}.
		devices = new JSONObject();
		try {
			if (cursor.moveToFirst()) {
				do {
					Location coords = RoomDeviceTable.fromCursorBrief(cursor);
					JSONArray array = new JSONArray();
					array.put(coords.x);
					array.put(coords.y);
					JSONObject innerObj = new JSONObject();
					innerObj.put("coordinates", array);
					devices.put(coords.serverId, innerObj);
				} while (cursor.moveToNext());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * Returns true when the room must not be sent, after showing a toast that gives the reason. An
	 * empty label always blocks, with an extra elan prompt when floorId is empty too.
	 */
	private boolean validateRoom() {

		if (TextUtils.isEmpty(room.label)) {
			Toast.makeText(getActivity(), R.string.hintForRoom, Toast.LENGTH_SHORT).show();
			if (TextUtils.isEmpty(room.floorId)) {
				Toast.makeText(getActivity(), R.string.pleaseSelectElan, Toast.LENGTH_SHORT).show();
				return true;
			}
			return true;
		}

		for (Room r : RoomTable.getRooms()) {
			// Names are compared without case, so "Kitchen" blocks "kitchen". A room with the same
			// address is skipped, which lets an edited room keep its own name. A new room with a
			// null address is compared against every stored room.
			if (r.label.equalsIgnoreCase(room.label) && !r.address.equals(room.address)) {
				Toast.makeText(getActivity(), R.string.nameExist, Toast.LENGTH_SHORT).show();
				return true;
			}
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		ItemPickerDialogFragment picker;
		switch (v.getId()) {
		case R.id.selectElan:
			// Each entry reads "address:port". The picked string is stored verbatim as floorId.
			List<Elan> elans = ElanTable.getSelectedByType("rf");
			String[] elanIds = new String[elans.size()];
			for (int i = 0; i < elans.size(); i++) {
				elanIds[i] = elans.get(i).ip + ":" + elans.get(i).port;
			}
			picker = ItemPickerDialogFragment.newInstance(elanIds, DataType.elanList);
			picker.setSelectionListener(this);
			picker.show(getChildFragmentManager(), "picker");
			break;

		case R.id.saveFromGuide:
		case R.id.save:
			saveRoom();
			break;

		case R.id.roomTypeTxt:
			picker = ItemPickerDialogFragment.newInstance(roomTypes, DataType.roomType);
			picker.setSelectionListener(this);
			picker.show(getFragmentManager(), "picker");
			break;
		case R.id.roomFloorplanTxt:
			String[] floorplanTitles = new String[floorplans.length];
			int i = 0;
			for (ArchiveEntry entry : floorplans) {
				floorplanTitles[i++] = entry.title;
			}
			picker = ItemPickerDialogFragment.newInstance(floorplanTitles, DataType.floorplans);
			picker.setSelectionListener(this);
			picker.show(getFragmentManager(), "picker");
			break;

		default:
			break;
		}
	}

	public void saveRoom() {
		if (!validateRoom()) {
			sendRoom(room);
		}
	}

	@Override
	public void executeWithValue(DataType type, Object data) {
		switch (type) {
		case roomType:
			// The picker hands back the room type's label string, which fromLabel turns back into
			// the enum.
			room.roomType = RoomType.fromLabel((String) data);
			roomTypeIcon.setImageDrawable(getResources().getDrawable(
					UiResources.roomIcons(room.roomType)[1]));
			break;
		case elanList:
			room.floorId = (String) data;
			elanText.setText((String) data);
			break;
		case floorplans:
			// Finds the floorplan whose title equals the picked string, so titles act as keys and
			// the first duplicate wins.
			for (ArchiveEntry entry : floorplans) {
				if (entry.title.equals(data)) {
					floorplan = entry;
					break;
				}
			}
			floorplanText.setText(floorplan.title);
			floorplanImage.setImageUrl(floorplan.path, imageLoader);
			break;

		default:
			break;
		}

	}

	@Override
	public void executeWithValues(DataType type, Object... params) {
		// not used
	}

	/**
	 * Registers the receiver before posting, so a "loadingFinished" broadcast sent while the
	 * request runs can reach it. Volley calls back onResponse or onErrorResponse on this fragment.
	 */
	private void sendRoom(Room room) {
		ProgressDialogManager.INSTANCE.show(R.string.addRoomDialog, getFragmentManager(), "waitDialog");
		getActivity().registerReceiver(loadingReceiver, new IntentFilter("loadingFinished"));
		try {
			JSONObject addRoomJson = new JSONObject();
			// New rooms have no address, so they are sent without an id, while an edited room
			// keeps its id.
			if (room.address != null) {
				addRoomJson.put("id", room.address);
			}
			JSONObject roomInfo = new JSONObject();
			roomInfo.put("label", room.label);
			roomInfo.put("type", room.roomType.getLabel());
			addRoomJson.put("room info", roomInfo);

			if (floorplan != null) {
				JSONObject floorplanJson = new JSONObject();
				floorplanJson.put("image", floorplan.title);
				addRoomJson.put("floorplan", floorplanJson);
			} else {
				addRoomJson.put("floorplan", JSONObject.NULL);
			}

			addRoomJson.put("devices", devices != null ? devices : new JSONObject());

			String ip = "http://" + elanText.getText().toString() + "/api/rooms";
			RequestSender.INSTANCE.sendJson(Method.POST, addRoomJson, ip, this, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResponse(JSONObject response) {
	}

	@Override
	public void onErrorResponse(com.android.volley.VolleyError error) {
		// something gone wrong
		ProgressDialogManager.INSTANCE.dismiss();
		// Only the dialog is dismissed here; the receiver stays registered until onPause.
		Toast.makeText(getActivity(), R.string.cannotAddRoom, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Created with this fragment so that it can call back into it, for example returnToRooms.
	 */
	private BroadcastReceiver loadingReceiver = new RoomAddFinishedReceiver(this);

	/**
	 * In guide mode the owning activity must be a GuideActivity, or the cast fails. Otherwise
	 * CLEAR_TOP brings an existing RoomSettingsActivity to the front and closes the activities
	 * above it.
	 */
	public void returnToRooms() {
		if (fromGuide) {
			GuideActivity activity = (GuideActivity) getActivity();
			activity.showRoomListFragment();
		} else {
			Intent returnIntent = new Intent(getActivity(), RoomSettingsActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(returnIntent);
		}
	}
}
