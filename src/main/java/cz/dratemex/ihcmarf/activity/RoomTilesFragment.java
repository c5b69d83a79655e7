/*
 * Shows rooms as pairs of tiles in a list and opens a room when its tile is tapped. Loader 0 reads
 * rooms into a RoomPairList, binds the adapter and then starts loader 1 for those rooms. When
 * loader 1 finishes, device states are assigned to each room and the tiles refresh. A tap is
 * resolved to the left or right tile through TileTouchListener's last touched id; it queues the
 * room's Intent and flips the tile, and the Intent starts when the flip ends.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.UiResources;
import cz.dratemex.ihcmarf.model.RoomPair;
import cz.dratemex.ihcmarf.model.RoomPairList;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.provider.RoomTable;
import cz.dratemex.ihcmarf.view.FlipAnimation;
import cz.dratemex.ihcmarf.view.RoomListAdapter;

public class RoomTilesFragment extends Fragment implements LoaderCallbacks<Cursor>,
																AnimationListener, OnItemClickListener {
	
	private RoomListAdapter roomTileAdapter;
	private RoomPairList roomModel;
	private ListView listView;
	private ImageView tileBar;
	
	/**
	 * Passed to every tile through the adapter, so touchedId names the tile under the finger when
	 * the list reports the click.
	 */
	private TileTouchListener touchListener = new TileTouchListener(this);
	/**
	 * Intents wait here until a flip finishes. Each finished animation starts at most one, in tap
	 * order.
	 */
	private Queue<Intent> pendingIntents = new LinkedList<>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v;
		v = inflater.inflate(R.layout.fragment_rooms, container, false);
		
		// tileBar comes from a separately inflated tile layout and is not added to this fragment's
		// view here.
		tileBar = (ImageView) inflater.inflate(R.layout.room_tile, container, false).findViewById(R.id.tileBar); 
		listView = (ListView) v.findViewById(R.id.roomList);
        listView.setOnItemClickListener(this);
        
        return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Loader 1 is destroyed too because loader 0's result starts it again on the next resume.
		getLoaderManager().destroyLoader(0);
		getLoaderManager().destroyLoader(1);
	}

	private void animateTile(View v) {
		FlipAnimation anim;
		
		// Rotates from -90 to 0 degrees over 500 ms with deceleration; fillAfter keeps the final
		// frame.
		anim = new FlipAnimation(-90, 0, v.getHeight() / 2, v.getWidth() / 2, 100f, false);
		anim.setDuration(500);
		anim.setFillAfter(true);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setAnimationListener(this);
		
		v.startAnimation(anim);
	}
	
	@Override
	public void onAnimationStart(Animation animation) { }

	@Override
	public void onAnimationEnd(Animation animation) {
		// the room opens once its tile has flipped
		if (pendingIntents.isEmpty() == false)
			startActivity(pendingIntents.poll());
	}

	@Override
	public void onAnimationRepeat(Animation animation) { }

	@Override
	public void onItemClick(AdapterView<?> adapter, View root, int position, long id) {
        RoomPair pair;
        
        pair = (RoomPair) adapter.getAdapter().getItem(position);
        // Any other id, including -1 after a touch ended or was cancelled, leaves the click
        // unhandled.
        switch (touchListener.touchedId) {
			case R.id.leftTile:
				pendingIntents.add(new Intent(getActivity(), RoomActivity.class).putExtra("actualRoomString", pair.first.address));
				// The first entry of the room type's icon set is shown on tileBar.
				tileBar.setImageResource(UiResources.roomIcons(pair.first.roomType)[0]);
				animateTile(root.findViewById(R.id.leftTile));
				break;
			case R.id.rightTile:
				pendingIntents.add(new Intent(getActivity(), RoomActivity.class).putExtra("actualRoomString", pair.second.address));
				tileBar.setImageResource(UiResources.roomIcons(pair.second.roomType)[0]);
				animateTile(root.findViewById(R.id.rightTile));
				break;
		} 
		
	}
	
	private void bindRooms(Cursor c) {
		roomModel = new RoomPairList(c);
		roomTileAdapter = new RoomListAdapter(getActivity(), roomModel, touchListener, roomModel.getRooms());
		listView.setAdapter(roomTileAdapter);
    }
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
		Loader<Cursor> l;
		
		l = null;
		switch (id) {
			case 0:
				l = RoomTable.getRoomsLoader(getActivity());
				break;
			case 1:
				// Needs roomModel, which is why loader 1 is only started after loader 0 has bound
				// the rooms.
				l = DeviceProvider.loadByIds(getActivity(), (Long[]) roomModel.getRoomIds().toArray(new Long[0]));
				break;
		}
		
		return l;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		int loaderId;
		List<Long> roomIds;
		List states;

		loaderId = loader.getId();
		switch (loaderId) {
			case 0:
				bindRooms(data);
				getLoaderManager().initLoader(1, null, this);
				break;
			case 1:
				// Device states are fetched directly for all room ids; this loader's cursor is not
				// read.
				roomIds = roomModel.getRoomIds();
				states = DeviceProvider.getStatesByIds(roomIds.toArray(new Long[roomIds.size()]));
				
				for (RoomPair pair : roomModel) {
					roomModel.assignDevices(pair.first, states);
					// A pair may lack a second room.
					if (pair.second != null)
						roomModel.assignDevices(pair.second, states);
				}
				roomTileAdapter.notifyDataSetChanged();
				break;
		}
		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {

	}
}
