/*
 * Lets the user place a room's devices on a floorplan and saves the room together with their
 * coordinates. onCreate reads the room and floorplan from the intent and starts loader 0. Loader 0
 * loads the listed devices and fills positions with zeroed entries, then chains loader 1, which
 * overwrites those entries with stored coordinates. Next, either the floorplan image is requested,
 * or the devices are laid out in a grid on a blank bitmap. selectedDeviceId keeps the device list
 * and PairImageView in sync. saveRoom posts the room, floorplan title and positions as JSON to the
 * rooms API on elanIp.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.dratemex.ihcmarf.model.ArchiveEntry;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.Location;
import cz.dratemex.ihcmarf.model.RoomType;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.provider.FloorplanTable;
import cz.dratemex.ihcmarf.provider.RoomDeviceTable;
import cz.dratemex.ihcmarf.view.PairImageView;
import cz.dratemex.ihcmarf.view.TextSelectListener;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity responsible for selecting devices and assigning them to floorplan.
 */
public class PairActivity extends BaseConnectedActivity implements android.support.v4.app.LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener,
        com.android.volley.Response.ErrorListener, com.android.volley.Response.Listener, TextSelectListener {


    /**
     * Null when the floorplan extra matches no stored floorplan. That selects the blank,
     * grid-laid-out mode.
     */
    private ArchiveEntry floorplan;
    private String roomName;
    private RoomType roomType;
    /**
     * Id of the room being edited. It is sent as id on save and used by loader 1 to fetch stored
     * coordinates.
     */
    private String serverId;
    /**
     * Left package-visible so SceneGalleryAdapter can pick the highlighted icon.
     */
    String selectedDeviceId;
    private String elanIp;

    private com.android.volley.Response.Listener responseListener;

    /**
     * Backs the adapter. It starts empty, so the list shows nothing until loader 0 has run.
     */
    Device[] devices;

    /**
     * A map that binds device with its coordinates to display in grid
     */
    private LinkedHashMap<String, PairPosition> positions;
    /**
     * Adapter for gallery or list of devices.
     */
    private SceneGalleryAdapter deviceAdapter;
    /**
     * View showing current floorplan with selected devices
     */
    private PairImageView pairImage;
    /**
     * Info text shown over the floorplan
     */
    private TextView pairText;
    /**
     * Listview with devices or gallery
     */
    private AdapterView deviceView;

    /**
     * Registered for loadingFinished in onResume and unregistered in onPause.
     */
    private BroadcastReceiver finishedReceiver;

    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        onDevicesLoaded(loader, (Cursor) data);
    }

    @Override
    public void onResponse(Object response) {
        // The only request made with this activity as its listener is the floorplan ImageRequest,
        // so the response is a Bitmap.
        setFloorplan((Bitmap) response);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pair);

        pairImage = (PairImageView) findViewById(R.id.pairImage);
        pairImage.setOnDeviceSelectedListener(this);

        floorplan = FloorplanTable.getByName(getIntent().getStringExtra("floorplan"));
        roomName = getIntent().getStringExtra("name");
        roomType = (RoomType) getIntent().getSerializableExtra("type");
        serverId = getIntent().getStringExtra("serverId");
        elanIp = getIntent().getStringExtra("elanIp");

        devices = new Device[0];
        deviceAdapter = new SceneGalleryAdapter(this, this);
        // Positions are keyed by device serverId in insertion order. onTextSelected relies on this
        // order to find a list index.
        positions = new LinkedHashMap<>();
        finishedReceiver = new PairFinishedReceiver(this);
        pairText = (TextView) findViewById(R.id.pairTxt);

        // With no floorplan, the info text is hidden, a black image is shown and the screen is
        // locked to portrait.
        if (floorplan == null) {
            pairText.setVisibility(View.GONE);
            showBlankFloorplan();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Gallery gallery = (Gallery) findViewById(R.id.pairGallery);
        ListView listView = (ListView) findViewById(R.id.pairList);
        // The layout in use holds either a gallery or a list; the gallery is used when it is
        // present.
        if (gallery != null) {
            gallery.setAdapter(deviceAdapter);
            gallery.setOnItemClickListener(this);
            deviceView = gallery;
        } else {
            listView.setAdapter(deviceAdapter);
            listView.setOnItemClickListener(this);
            deviceView = listView;
        }
        // Loader 0 starts the load chain; its completion starts loader 1.
        getSupportLoaderManager().initLoader(0, null, this);
        setHeaderTitle(R.string.pairDevice);
        initControlBox();

        // A true isEmpty extra saves the room at once, before the loaders have filled positions.
        if (getIntent().hasExtra("isEmpty") && getIntent().getBooleanExtra("isEmpty", false)) {
            saveRoom();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(finishedReceiver, new IntentFilter("loadingFinished"));
    }

    @Override
    public void onPause() {
        super.onPause();
        ProgressDialogManager.INSTANCE.dismiss();
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
        // that case is ignored.
        try {
            unregisterReceiver(finishedReceiver);
        } catch (IllegalArgumentException e) {
            return;
        }
    }

    /**
     * Displays blank floorplan if no floorplan is set during creation.
     */
    private void showBlankFloorplan() {
        // A 640x480 bitmap filled with opaque black stands in as the floorplan.
        Bitmap blank = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blank);
        canvas.drawARGB(255, 0, 0, 0);
        pairImage.setImageBitmap(blank);
    }

    private void loadFloorplan() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The image is decoded to fit within the screen's pixel size and delivered to onResponse,
        // which calls setFloorplan. No error listener is given.
        RequestSender.INSTANCE.requestQueue.add(new com.android.volley.toolbox.ImageRequest(floorplan.path, PairActivity.this, metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888, null));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.controlBoxLeft:
                onBackPressed();
                break;
            case R.id.controlBoxRight:
                saveRoom();
                break;
        }
    }

    private void saveRoom() {
        // The dialog is dismissed in onErrorResponse if the request fails.
        ProgressDialogManager.INSTANCE.show(R.string.addRoomDialog, getSupportFragmentManager(), "waitDialog");
        JSONObject json = new JSONObject();
        JSONObject roomInfo = new JSONObject();
        try {

            json.put("id", serverId);

            roomInfo.put("label", roomName);
            roomInfo.put("type", roomType.getLabel());
            json.put("room info", roomInfo);

            JSONObject floorplanJson = new JSONObject();
            if (floorplan != null) {
                floorplanJson.put("image", floorplan.title);
            }
            // Without a floorplan, the key is sent as JSON null rather than an empty object.
            json.put("floorplan", floorplan == null ? JSONObject.NULL : floorplanJson);

            JSONObject devicesJson = new JSONObject();
            // The view's map is used when it returns one. It is also stored back into the field,
            // so later code sees the same map.
            positions = pairImage.getPositions() == null ? positions : pairImage.getPositions();
            for (Map.Entry<String, PairPosition> entry : positions.entrySet()) {
                JSONObject deviceJson = new JSONObject();
                JSONArray posJson = new JSONArray();
                // A null position is sent as [0, 0]. Each device appears as "serverId":
                // {"coordinates": [x, y]}.
                if (entry.getValue() != null) {
                    posJson.put(entry.getValue().x);
                    posJson.put(entry.getValue().y);
                } else {
                    posJson.put(0);
                    posJson.put(0);
                }
                deviceJson.put("coordinates", posJson);
                devicesJson.put(entry.getKey(), deviceJson);
            }

            json.put("devices", devicesJson);
            String url = "http://" + elanIp + "/api/rooms";

            RequestSender.INSTANCE.sendJson(1, json, url, responseListener, this);

        } catch (
                JSONException e
                )

        {
            // On a JSONException the error is only printed, and nothing is sent.
            e.printStackTrace();
        }
    }

    public void setFloorplan(Bitmap response) {
        if (response == null) {
            pairText.setText(R.string.errorFloorplan);
        } else {
            pairText.setVisibility(View.INVISIBLE);
            // Orientation follows the image's shape: 1024x768 gives landscape, and a square or
            // taller image gives portrait.
            if (response.getWidth() > response.getHeight()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            pairImage.setImageBitmap(response);
            // Positions are applied again after the image is set, so icons are placed on the new
            // bitmap.
            pairImage.loadPositions(positions);
        }
    }

    @Override
    public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        // Id 0 loads the devices named in the devices extra, and id 1 loads this room's stored
        // coordinates; any other id gives null.
        switch (id) {
            case 0:
                return DeviceProvider.loadByServerIds(this, getIntent().getStringArrayExtra("devices"));
            case 1:
                return RoomDeviceTable.getRoomDeviceCoordsLoader(this, serverId);
        }
        return null;
    }

    public void onDevicesLoaded(android.support.v4.content.Loader loader, Cursor data) {
        switch (loader.getId()) {
            case 0:
                int rcnt;
                // The array is sized to the row count and filled by cursor position. Each device
                // also gets a position at 0,0 keyed by serverId, so a repeated serverId leaves one
                // map entry for two array items.
                devices = new Device[data.getCount()];
                if (data.moveToFirst()) {
                    do {

                        devices[data.getPosition()] = DeviceProvider.basicFromCursor(data);
                        positions.put(devices[data.getPosition()].serverId, new PairPosition(PairActivity.this, 0, 0, devices[data.getPosition()].type));

                    } while (data.moveToNext());
                }
                // Loader 1 is started only after the devices are known, because it updates only
                // keys that already exist.
                loader.stopLoading();
                getSupportLoaderManager().initLoader(1, null, PairActivity.this);
                break;

            case 1:
                rcnt = 0;
                if (data.moveToFirst()) {
                    do {
                        Location location = RoomDeviceTable.fromCursorBrief(data);
                        // Stored coordinates for devices that are not in this room's list are
                        // ignored.
                        if (positions.containsKey(location.serverId)) {
                            positions.put(location.serverId, new PairPosition(PairActivity.this, location.x, location.y, location.type));
                            rcnt++;
                        }

                    } while (data.moveToNext());
                }

                loader.stopLoading();

                if (floorplan != null) {
                    loadFloorplan();
                } else {
                    int idx = 0, idy = 0;
                    // Before layout the view measures 0, so the screen width is used as a
                    // fallback.
                    int width = pairImage.getMeasuredWidth() > 0 ? pairImage.getMeasuredWidth() : getResources().getDisplayMetrics().widthPixels;
                    // sp is the grid step as a fraction of the width, and the cast keeps the
                    // division in floating point. With a size of 100 and a width of 800, sp is
                    // 0.25, so x runs 0.125, 0.375, 0.625, 0.875. The fifth device exceeds 0.875
                    // and wraps to x 0.125 with y 0.375; y uses the same step.
                    double sp = (double) PairImageView.getSize() / width * 2;

                    for (Map.Entry<String, PairPosition> pos : positions.entrySet()) {

                        pos.getValue().x = sp / 2 + idx * sp;
                        if (pos.getValue().x > 1 - sp / 2) {
                            idx = 0;
                            pos.getValue().x = sp / 2;
                            idy++;
                        }
                        pos.getValue().y = sp / 2 + idy * sp;
                        idx++;
                    }
                }
                break;
        }
        // Runs after either loader, so the list and the image refresh at each stage.
        deviceAdapter.notifyDataSetChanged();
        pairImage.loadPositions(positions);
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        // A failed room save only closes the progress dialog.
        ProgressDialogManager.INSTANCE.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag is the Device that SceneGalleryAdapter.getView set on the row.
        selectedDeviceId = ((Device) view.getTag()).serverId;
        pairImage.select(selectedDeviceId, true);
        deviceAdapter.notifyDataSetChanged();
        parent.setSelection(position);
    }

    /**
     * Text listener to receive updates of currently selected device in {@link PairImageView}
     */
    @Override
    public void onTextSelected(String id) {
        selectedDeviceId = id;
        deviceAdapter.notifyDataSetChanged();

        // Finds the id's index in the positions order, which matches the devices array order when
        // serverIds are unique. An unknown id yields positions.size().
        int i = 0;
        for (Map.Entry<String, PairPosition> entry : positions.entrySet()) {
            if (entry.getKey().equals(id)) {
                break;
            }
            i++;
        }
        deviceView.setSelection(i);
    }
}
