/*
 * Receives the reply to each device save request, casts it to a JSONObject and passes it to
 * onDeviceAdded, which does nothing with it.
 */
package cz.dratemex.ihcmarf.activity;

import org.json.JSONObject;

class AddDeviceResponseListener implements com.android.volley.Response.Listener {
    final AddDeviceClickListener addDeviceClick;

    AddDeviceResponseListener(AddDeviceClickListener addDeviceClick) {
        this.addDeviceClick = addDeviceClick;
    }

    @Override
    public void onResponse(Object response) {
        onDeviceAdded((JSONObject) response);
    }

    public void onDeviceAdded(JSONObject response) {
    }
}
