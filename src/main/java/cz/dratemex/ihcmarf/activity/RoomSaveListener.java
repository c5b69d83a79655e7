/*
 * Success listener for saveRoom's POST; it takes no action on the response.
 */
package cz.dratemex.ihcmarf.activity;

import com.android.volley.Response.Listener;

import org.json.JSONObject;

class RoomSaveListener implements Listener<JSONObject> {
	final RoomEditFragment fragment;

	RoomSaveListener(RoomEditFragment roomEditFragment) {
		fragment = roomEditFragment;
	}

	@Override
	public void onResponse(JSONObject response) {

	}
}
