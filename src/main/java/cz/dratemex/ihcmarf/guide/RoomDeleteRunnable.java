package cz.dratemex.ihcmarf.guide;

import android.view.View;

import com.android.volley.Response;

import org.json.JSONObject;

import cz.dratemex.ihcmarf.model.Room;
import cz.dratemex.ihcmarf.network.RequestSender;

/**
 * Confirmed-delete action. It records the row's Room on the fragment, then sends the request with
 * the fragment as error listener. The response records the Room again before the fragment handles
 * it, as another delete may have been confirmed meanwhile.
 */
class RoomDeleteRunnable implements Runnable, Response.Listener<JSONObject> {
    final RoomEditFragment callback;
    final View view;
    final RoomEditFragment fragment;
    private Room room;

    RoomDeleteRunnable(RoomEditFragment fragment, View view, RoomEditFragment callback) {
        this.fragment = fragment;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.fragment.selectedRoom = room = (Room) view.getTag();
        String server_url = "http://" + this.fragment.selectedRoom.floorId + "/api/rooms/" + this.fragment.selectedRoom.address;
        // request method 3 is DELETE
        RequestSender.INSTANCE.sendJson(3, null, server_url, this, this.callback);
    }

    @Override
    public void onResponse(JSONObject response) {
        this.fragment.selectedRoom = room;
        this.callback.onResponse(response);
    }
}
