package cz.dratemex.ihcmarf.guide;

import android.view.View;

import cz.dratemex.ihcmarf.model.Room;
import cz.dratemex.ihcmarf.network.RequestSender;

/**
 * Confirmed-delete action. It records the row's Room on the fragment, then sends the request with
 * the fragment as both listener and error listener.
 */
class RoomDeleteRunnable implements Runnable {
    final RoomEditFragment callback;
    final View view;
    final RoomEditFragment fragment;

    RoomDeleteRunnable(RoomEditFragment fragment, View view, RoomEditFragment callback) {
        this.fragment = fragment;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.fragment.selectedRoom = (Room) view.getTag();
        String server_url = "http://" + this.fragment.selectedRoom.floorId + "/api/rooms/" + this.fragment.selectedRoom.address;
        // request method 3 is DELETE
        RequestSender.INSTANCE.sendJson(3, null, server_url, this.callback, this.callback);
    }
}
