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

import org.json.JSONObject;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.dispatch.PositionListener;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.view.DialogHelper;

/**
 * Device step of the guide, reusing the room-edit layout and its list ids. The host must be a
 * GuideActivity, because the click handlers cast to it. A long click deletes on the server first;
 * the local row goes only after a successful response.
 */
public class DeviceListFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, Response.ErrorListener, Response.Listener {

    private DeviceCursorAdapter adapter;

    private ListView listView;

    /**
     * Set only when the activity implements PositionListener; otherwise it stays null.
     */
    private PositionListener host;

    /**
     * Called when the device cursor has finished loading.
     *
     * @param loader
     *            the loader that finished.
     * @param response
     *            the loaded cursor
     */
    @Override
    public void onLoadFinished(Loader loader, Object response) {
        loadDevices(loader, (Cursor) response);
    }

    /**
     * Last device sent for deletion, set by DeleteDeviceRunnable before the request. A success
     * response deletes whichever device is held here when that response arrives.
     */
    Device pendingDevice;

    /**
     * Callback method to be invoked when a response is received.
     *
     * @param response
     *            The parsed response returned by the server.
     */
    @Override
    public void onResponse(Object response) {
        // The response body is not read; success alone triggers the local delete.
        deleteDevice((JSONObject) response);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_room_edit_guide, container, false);
        listView = ((ListView) v.findViewById(R.id.roomList));
        listView.setEmptyView(v.findViewById(R.id.roomEmptyView));
        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
        // Starts without a cursor. Rows appear once the loader delivers one.
        adapter = new DeviceCursorAdapter(this, getActivity(), null, false);
        listView.setAdapter(adapter);
        v.findViewById(R.id.leftButton).setOnClickListener(this);
        v.findViewById(R.id.rightButton).setOnClickListener(this);
        ((TextView) v.findViewById(R.id.leftButtonText)).setText(getString(R.string.addElements));
        ((TextView) v.findViewById(R.id.titleFromGuideText)).setText(getString(R.string.devices));

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PositionListener) {
            host = ((PositionListener) activity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loader id 0 with no arguments; onCreateLoader ignores both.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Called when deleting the device on the server failed.
     *
     * @param error
     *            Error details
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // On failure the local row is kept.
        Toast.makeText(getActivity(), R.string.cannotDeleteDevice, Toast.LENGTH_SHORT).show();
    }

    /**
     * Deletes the device locally once the server has confirmed its deletion.
     *
     * @param response
     *            Contains the response from request
     */
    public void deleteDevice(JSONObject response) {
        // Deletes by server id, not by local row id.
        DeviceProvider.deleteByServerId(pendingDevice.serverId);
    }

    /**
     * Creates the loader of all devices from the database.
     * @param id
     *          the loader id
     * @param bundle
     *          the loader arguments
     * @return a new Loader to load devices from database
     */
    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        return DeviceProvider.loadAll(getActivity());
    }

    public void loadDevices(Loader loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    /**
     * This method is called when a loader is being reset,
     * and thus its data is no longer available.
     *
     * @param loader
     *          is the loader that is being reset
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Asks for confirmation and then deletes the long-clicked device.
     * @param parent
     *          is the list view
     * @param view
     *          is the clicked item view
     * @param position
     *          is the position in the list
     * @param id
     *          is the row id of the item
     * @return always true
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The prompt quotes the row's visible label. The fragment handles both the success, handed
        // on by the runnable, and the error of the request.
        DialogHelper.showConfirmDialog(getActivity(), getString(R.string.confirm_delete_device, new Object[]{((TextView) view.findViewById(R.id.itemText)).getText()}), null, new DeleteDeviceRunnable(this, view, this));

        // Returning true consumes the long click.
        return true;
    }

    /**
     * Opens the clicked device for editing.
     * @param parent
     *          is the list view
     * @param view
     *          is the clicked item view
     * @param position
     *          is the position of the item
     * @param id
     *          is the row id of the item
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The Device comes from the row tag set in DeviceCursorAdapter.bindView.
        openDevice(((Device) view.getTag()));
    }

    private void openDevice(Device device) {
        ((GuideActivity) getActivity()).showDeviceFragment(device);
    }

    /**
     * Handles clicks on the left and right buttons.
     * @param view
     *          is the clicked view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
            // Right goes to the next guide page; left opens the add form with an empty Device.
            case R.id.rightButton:
                ((GuideActivity) getActivity()).showNextPage();
                break;
            case R.id.leftButton:
                ((GuideActivity) getActivity()).showDeviceFragment(new Device());
        }
    }
}
