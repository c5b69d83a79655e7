/*
 * On a successful DELETE reply, removes the local device row whose server id matches the deleted
 * device. The reply body is cast to JSONObject but otherwise ignored.
 */
package cz.dratemex.ihcmarf.activity;

import org.json.JSONObject;

import cz.dratemex.ihcmarf.provider.DeviceProvider;

class DeleteResponseListener implements com.android.volley.Response.Listener {
	final DeviceDeleter deleteTask;
	
	DeleteResponseListener(DeviceDeleter deleteTask){
		this.deleteTask = deleteTask;
	}
	
	@Override
	public void onResponse(Object arg0) {
		onDeleteResponse((JSONObject)arg0);
	}
	
	public void onDeleteResponse(JSONObject jsonObject){
		DeviceProvider.deleteByServerId(deleteTask.device.serverId);
	}
}
