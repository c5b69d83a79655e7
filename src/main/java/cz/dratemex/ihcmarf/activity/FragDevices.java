/*
 * Shows the devices of one room in a grid. Loader 0 queries devices for roomId and swaps its
 * cursor into the adapter. The room is chosen in onCreateView only for hosts other than
 * ActivityPromo and RoomActivity, and otherwise through selectRoom, which rebuilds loader 0 for
 * the new id. A tap dispatches on the device tag: IR devices open the IR controller, gates open
 * the action screen, automatic devices show a toast and the rest are executed. A long press opens
 * the action screen except for the safeon category. Loading receivers are registered only while
 * the fragment is resumed.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.dratemex.ihcmarf.common.RefreshReceiver;
import cz.dratemex.ihcmarf.devices.ActivityActionDevices;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceCategory;
import cz.dratemex.ihcmarf.model.Room;
import cz.dratemex.ihcmarf.provider.RoomDeviceTable;
import cz.dratemex.ihcmarf.provider.RoomTable;
import cz.dratemex.ihcmarf.view.DeviceCursorAdapter;

import java.util.List;

public class FragDevices extends BaseModuleFragment implements LoaderManager.LoaderCallbacks<Cursor>, OnItemClickListener,
                                                     OnItemLongClickListener {

    private GridView devicesGrid;
    DeviceCursorAdapter adapter;

    /**
     * roomId is the id queried by loader 0; initialRoomId records the id chosen in onCreateView.
     */
    private String roomId, initialRoomId;

    private List rooms;

    private RefreshReceiver helper = null;

    /**
     * The roomId argument is read in onCreateView only when the activity is not ActivityPromo and
     * count() is not 1.
     */
    public static FragDevices newInstance(final String roomId) {
        FragDevices fragment = new FragDevices();
        Bundle args = new Bundle();
        args.putString("roomId", roomId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_devices, container, false);

        adapter = new DeviceCursorAdapter(getActivity(), false, getFragmentManager(), this);
        devicesGrid = (GridView) rootView.findViewById(R.id.devices);
        devicesGrid.setOnItemClickListener(this);
        devicesGrid.setOnItemLongClickListener(this);
        devicesGrid.setAdapter(adapter);

        rooms = RoomTable.getRooms();
        // Inside ActivityPromo the room is chosen by the activity's own loader through selectRoom.
        // Inside RoomActivity its FragItemSwitch chooses it.
        if (!(getActivity() instanceof ActivityPromo) && !(getActivity() instanceof RoomActivity)) {
            // With exactly one room, that room is used and the "roomId" argument is ignored.
            if (RoomTable.count() == 1) {
                roomId = ((Room) rooms.get(0)).address;
            } else {
                roomId = getArguments().getString("roomId");
            }
            initialRoomId = roomId;

            // Rooms are matched by address, and the last match wins. With no match, selectedRoom
            // stays null and no selectRoom call is made, but loader 0 still queries the chosen
            // roomId.
            for (int it = 0; it < rooms.size(); it++) {
                if (((Room) rooms.get(it)).address.equals(roomId)) {
                    selectedRoom = (Room) rooms.get(it);
                }
            }
            if (selectedRoom != null) {
                selectRoom(selectedRoom);
            }
        }

        getActivity();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The two actions differ in case and must match the senders exactly. Both receivers are
        // unregistered in onPause().
        getActivity().registerReceiver(loadingBeginReceiver, new IntentFilter("LOADING_BEGIN"));
        getActivity().registerReceiver(loadingFinishedReceiver, new IntentFilter("loadingFinished"));

        // Both loaders are destroyed in onPause, so initLoader creates them afresh on each resume
        // instead of reusing old ones.
        getLoaderManager().initLoader(0, null, this);
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when a receiver is not registered;
        // that case is swallowed so the loaders are still destroyed.
        try {
            getActivity().unregisterReceiver(loadingBeginReceiver);
            getActivity().unregisterReceiver(loadingFinishedReceiver);
        } catch (IllegalArgumentException ex) {
            
        }
        
        getLoaderManager().destroyLoader(0);
        getLoaderManager().destroyLoader(1);

        // Dismisses any progress dialog left open by the loading receivers.
        ProgressDialogManager.INSTANCE.dismiss();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        // Any id other than 0 or 1 returns a null loader.
        switch (id) {
        case 0:
            loader = RoomDeviceTable.getRoomDeviceDetailsLoader(getActivity(), roomId);
            break;
        case 1:
            loader = RoomTable.getRoomsLoader(getActivity());
            break;
        }
        return loader;
    }

    /**
     * Field initializers run when the fragment is constructed, so both receivers exist before
     * onResume registers them.
     */
    private BroadcastReceiver loadingBeginReceiver = new StatesDownloadReceiver(this);

    private BroadcastReceiver loadingFinishedReceiver = new DevicesRefreshReceiver(this);

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
        case 0:
            adapter.swapCursor(cursor);
            break;
        case 1:
            // Only when exactly one room exists is selectedRoom reselected; the cursor row itself
            // is not read.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                if (selectedRoom != null) {
                    selectRoom(selectedRoom);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Each grid cell's tag must hold a Device, and it is read again for every branch.
        if (((Device) view.getTag()).productType.equals("IR")) {
            startActivity(new Intent(getActivity(), IrControllerActivity.class)
                    .putExtra("device", (Device) view.getTag()).putExtra("config", false));
        } else {
            if (Device.detectCategory((Device) view.getTag()) == DeviceCategory.gate) {
                startActivity(new Intent(getActivity(), ActivityActionDevices.class).putExtra("deviceId", ((Device) view.getTag()).serverId));
            } else if (((Device) view.getTag()).isAutomatic()) {
                Toast.makeText(getActivity(), getString(R.string.automat_is_on), Toast.LENGTH_SHORT).show();
            } else {
                Device.execute(((Device) view.getTag()));
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // Returns true even for safeon devices, so the long press is consumed and no click
        // follows.
        if (!Device.detectCategory((Device) view.getTag()).equals(DeviceCategory.safeon)) {
            startActivity(new Intent(getActivity(), ActivityActionDevices.class).putExtra("deviceId", ((Device) view.getTag()).serverId));
        }
        return true;
    }

    /**
     * Destroying before initLoader is needed because initLoader alone would reuse the existing
     * loader and its query for the old roomId.
     */
    public void selectRoom(final Room room) {
        roomId = room.address;
        roomName = room.label;
        getLoaderManager().destroyLoader(0);
        getLoaderManager().initLoader(0, null, this);

    }

    private String roomName;
    private Room selectedRoom;

}
