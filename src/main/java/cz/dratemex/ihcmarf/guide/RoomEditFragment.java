/*
 * Shows the rooms held in the local RoomTable as a list and passes user actions to the hosting
 * GuideActivity. A tap opens the tapped room, the left button opens a newly constructed Room, and
 * the right button moves the guide to its next page. The list is fed by loader 0, which is created
 * in onStart and destroyed in onStop, so the rooms are queried again each time the fragment
 * starts. A row is removed locally only in onResponse, after the server reports a successful
 * delete.
 */
package cz.dratemex.ihcmarf.guide;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.dispatch.PositionListener;
import cz.dratemex.ihcmarf.model.Room;
import cz.dratemex.ihcmarf.provider.RoomTable;
import cz.dratemex.ihcmarf.view.DialogHelper;

import org.json.JSONObject;

/**
 * Lists rooms from the RoomTable loader. A long press asks for confirmation and then sends a
 * delete request. This fragment handles both the success (handed on by RoomDeleteRunnable) and the
 * error response of that request.
 */
public class RoomEditFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, LoaderManager.LoaderCallbacks<Cursor>, Response.ErrorListener, Response.Listener<JSONObject> {
	private ListView roomList;
	private RoomListAdapter adapter;
	/**
	 * Set only if the hosting activity implements PositionListener; otherwise it stays null.
	 */
	private PositionListener listener;
    /**
     * Set by RoomDeleteRunnable just before the delete request is sent and again before its
     * response is handed on. onResponse reads it to find which local row to remove.
     */
    Room selectedRoom;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_room_edit_guide, container, false);
		roomList = (ListView) view.findViewById(R.id.roomList);
		roomList.setEmptyView(view.findViewById(R.id.roomEmptyView));
		roomList.setOnItemLongClickListener(this);
		roomList.setOnItemClickListener(this);
		// The adapter starts with no cursor and no auto-requery, so the list shows roomEmptyView
		// until onLoadFinished swaps a cursor in.
		adapter = new RoomListAdapter(this, getActivity(), null, false);
		roomList.setAdapter(adapter);
		view.findViewById(R.id.leftButton).setOnClickListener(this);
		view.findViewById(R.id.rightButton).setOnClickListener(this);
		
		((TextView) view.findViewById(R.id.titleFromGuideText)).setText(getString(R.string.rooms));
		
		return view;
	}
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof PositionListener)
			listener = (PositionListener) activity;
	};
	
	@Override
	public void onStart() {
		super.onStart();
		// Loader id 0 is the only loader here; onCreateLoader ignores the id and returns the rooms
		// loader.
		getLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Destroying the loader on stop means the next onStart creates a new one and runs the
		// rooms query again.
		getLoaderManager().destroyLoader(0);
	}
	

	@Override
	public void onErrorResponse(VolleyError error) {

			// Reached when the delete request sent by RoomDeleteRunnable fails; the local row is
			// left in place.
			Toast.makeText(getActivity(), R.string.cannotDeleteRoom, Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onResponse(JSONObject response) {
		
            // The server delete succeeded, so the local row whose server id equals the Room's
            // address is removed; selectedRoom must have been set by RoomDeleteRunnable before
            // this runs.
            RoomTable.deleteByServerId(selectedRoom.address);
		
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return RoomTable.getRoomsLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor hands back the old cursor without closing it; cursors delivered by the loader
		// are closed by the loader itself.
		adapter.swapCursor(data);
		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// The prompt shows the row's visible label; the RoomDeleteRunnable gets the row view,
		// reads the Room from its tag once confirmed, and routes both response and error to this
		// fragment. Returning true consumes the long press so the ordinary item click does not
		// also fire.
		DialogHelper.showConfirmDialog(getActivity(), getString(R.string.confirm_delete_room, ((TextView)view.findViewById(R.id.itemText)).getText()), null, new RoomDeleteRunnable(this, view,this));
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The Room comes from the tag set in RoomListAdapter.bindView, not from the position or
		// id.
		Room room = (Room) view.getTag();
		openRoom(room);
	}

	private void openRoom(Room room) {
		((GuideActivity)getActivity()).showRoomFragment(room);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightButton:		
			((GuideActivity)getActivity()).showNextPage();			
			break;		
		case R.id.leftButton:
			((GuideActivity)getActivity()).showRoomFragment(new Room());
			break;
		}
	}
}
