/*
 * Sends a confirmed room deletion to the server. `run` takes the Room tagged on the long-pressed
 * row, marks it as the fragment's selected room and issues a DELETE. This object receives the
 * success reply, and the fragment receives errors.
 */
package cz.dratemex.ihcmarf.activity;

import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

import cz.dratemex.ihcmarf.model.Room;
import cz.dratemex.ihcmarf.network.RequestSender;

class ConfirmDeleteRunnable implements Runnable, Response.Listener<JSONObject> {
	final RoomEditFragment fragment;
	final View itemView;
	final RoomEditFragment listener;
	private Room room;

	ConfirmDeleteRunnable(RoomEditFragment roomEditFragment, View view, RoomEditFragment response) {
		fragment = roomEditFragment;
		itemView = view;
		listener = response;
	}

	@Override
	public void run() {
		String url;

		fragment.selectedRoom = room = (Room) itemView.getTag();
		// The room's floorId is used as the host part of the URL, and its address as the resource
		// id.
		url = "http://" + fragment.selectedRoom.floorId + "/api/rooms/"
				+ fragment.selectedRoom.address;

		RequestSender.INSTANCE.sendJson(Request.Method.DELETE, null, url, this, listener);
	}

	/**
	 * Records this request's room again before the fragment handles the response, as another
	 * delete may have been confirmed meanwhile.
	 */
	@Override
	public void onResponse(JSONObject response) {
		fragment.selectedRoom = room;
		listener.onResponse(response);
	}
}
