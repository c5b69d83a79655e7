package cz.dratemex.ihcmarf.activity;

import android.view.View;

import com.android.volley.Request;

import cz.dratemex.ihcmarf.model.Room;
import cz.dratemex.ihcmarf.network.RequestSender;

class ConfirmDeleteRunnable implements Runnable {
	final RoomEditFragment fragment;
	final View itemView;
	final RoomEditFragment listener;

	ConfirmDeleteRunnable(RoomEditFragment roomEditFragment, View view, RoomEditFragment response) {
		fragment = roomEditFragment;
		itemView = view;
		listener = response;
	}

	@Override
	public void run() {
		String url;

		fragment.selectedRoom = (Room) itemView.getTag();
		url = "http://" + fragment.selectedRoom.floorId + "/api/rooms/"
				+ fragment.selectedRoom.address;

		RequestSender.INSTANCE.sendJson(Request.Method.DELETE, null, url, listener, listener);
	}
}
