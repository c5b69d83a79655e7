/*
 * Shows the rooms both as an icon grid and on a RoomView, and opens RoomMainActivity for a room
 * picked in either one. Data comes through two loaders that run in sequence. Loader 0 queries all
 * rooms, and once its cursor carries floor plan columns, bindRooms builds the shared RoomPairList.
 * Only then is loader 1 started, which loads devices by the room ids from that list. Both loaders
 * are dropped in onPause and loader 0 starts again in onResume, so every resume reloads from
 * scratch.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.UiResources;
import cz.dratemex.ihcmarf.model.Room;
import cz.dratemex.ihcmarf.model.RoomPair;
import cz.dratemex.ihcmarf.model.RoomPairList;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.provider.RoomTable;
import cz.dratemex.ihcmarf.view.RoomIconAdapter;
import cz.dratemex.ihcmarf.view.RoomSelectListener;
import cz.dratemex.ihcmarf.view.RoomView;

import java.util.ArrayList;
import java.util.List;

public class RoomsFragment extends BaseModuleFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemClickListener, RoomSelectListener {
    /**
     * Built in bindRooms from the room cursor; it is null until loader 0 first delivers plan
     * columns, and loader 1 depends on it.
     */
    private RoomPairList roomList;
    private ArrayList roomNames;
    private RoomIconAdapter roomAdapter;
    private GridView roomGrid;
    private RoomView roomView;

    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object o) {
        a(loader, (Cursor)o);
    }

    @Override
    public View onCreateView(LayoutInflater lif, ViewGroup container, Bundle savedInstanceState) {
        View mView = lif.inflate(R.layout.fragment_rooms_main, container, false);
        roomView = (RoomView) mView.findViewById(R.id.roomView);
        roomView.setOnRoomClickListener(this);
        roomGrid = (GridView) mView.findViewById(R.id.roomListMain);
        roomGrid.setOnItemClickListener(this);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A list kept from an earlier load is shown on the plan at once, before the fresh query
        // returns.
        if (roomList != null) {
            roomView.setmRoomList(roomList);
        }
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both ids are destroyed, so loader 1 is created again only after loader 0 finishes again.
        getLoaderManager().destroyLoader(0);
        getLoaderManager().destroyLoader(1);
    }

    private void bindRooms(Cursor data) {
        // The grid adapter and the plan view take the same room list, and roomNames holds each
        // room's label in that same order.
        roomList = new RoomPairList(data);
        roomAdapter = new RoomIconAdapter(getActivity(), roomList.getRooms());
        roomGrid.setAdapter(roomAdapter);
        int roomNum = roomList.getRooms().size();
        roomNames = new ArrayList();
        for (int i = 0; i < roomNum; i++) {
            roomNames.add(roomList.getRooms().get(i).label);
        }
        roomView.setmRoomList(roomList);
    }

    @Override
    public android.support.v4.content.Loader onCreateLoader(int type, Bundle args) {
        android.support.v4.content.CursorLoader loader = null;
        switch (type) {
            case 0:
                loader = RoomTable.getAllRoomsLoader(getActivity());
                break;
            case 1:
                // Requires roomList, which is set by bindRooms; a() starts loader 1 only right
                // after that call.
                Long[] roomArray = (Long[]) roomList.getRoomIds().toArray(new Long[0]);
                loader = DeviceProvider.loadByIds(getActivity(), roomArray);
                break;
        }
        return loader;
    }

    public void a(android.support.v4.content.Loader loader, Cursor data) {

        switch (loader.getId()) {
            case 0:
                // the rooms are bound only once the floor plan columns are present, otherwise the loader restarts
                String[] columnNames = data.getColumnNames();
                boolean hasPlans = false;
                for (String column : columnNames) {
                    if (column.contains("floorplan")) {
                        hasPlans = true;
                        break;
                    }
                }
                if (!hasPlans) {
                    // Destroying before init forces a new query, because init alone would reuse
                    // the existing loader and its result.
                    getLoaderManager().destroyLoader(0);
                    getLoaderManager().initLoader(0, null, this);
                    break;
                } else {
                    bindRooms(data);
                    getLoaderManager().initLoader(1, null, this);
                    break;
                }
            case 1:
                List roomIds = roomList.getRoomIds();
                // Device states are requested for the same ids that built loader 1, and then the
                // grid is told to redraw.
                DeviceProvider.getStatesByIds((Long[]) roomIds.toArray(new Long[roomIds.size()]));
                roomAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RoomPair mItem = (RoomPair) parent.getAdapter().getItem(position);
        ((ImageView) view.findViewById(R.id.roomIcon)).setImageResource(UiResources.roomIcons(roomList.getRooms().get(position).roomType)[0]);
        Intent roomIntent = new Intent(getActivity(), RoomMainActivity.class);
        // The room label and address travel as the extras actualRoom and actualRoomId;
        // onRoomSelected sends the same pair for a tap on the plan.
        roomIntent.putExtra("actualRoom", roomList.getRooms().get(position).label);
        roomIntent.putExtra("actualRoomId", roomList.getRooms().get(position).address);
        startActivity(roomIntent);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRoomSelected(Room room) {
        Intent roomIntent = new Intent(getActivity(), RoomMainActivity.class);
        roomIntent.putExtra("actualRoom", room.label);
        roomIntent.putExtra("actualRoomId", room.address);
        startActivity(roomIntent);
    }
}
