/*
 * Handles a successful room POST by clearing the fragment's selected room; the response body is
 * ignored.
 */
package cz.dratemex.ihcmarf.activity;

import com.android.volley.Response;

import org.json.JSONObject;

class RoomSavedListener implements Response.Listener {
    final DeviceAddFragment owner;

    RoomSavedListener(DeviceAddFragment deviceAddFragment) {
        owner = deviceAddFragment;
    }

    @Override
    public void onResponse(Object obj) {
        clearSelectedRoom((JSONObject) obj);
    }

    public void clearSelectedRoom(JSONObject jsonObject) {
        owner.selectedRoom = null;
    }
}
