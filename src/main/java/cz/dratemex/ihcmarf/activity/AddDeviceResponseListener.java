package cz.dratemex.ihcmarf.activity;

import org.json.JSONObject;

class AddDeviceResponseListener implements com.android.volley.w {
    final AddDeviceClickListener addDeviceClick;

    AddDeviceResponseListener(AddDeviceClickListener addDeviceClick) {
        this.addDeviceClick = addDeviceClick;
    }

    @Override
    public void a(Object response) {
        onDeviceAdded((JSONObject) response);
    }

    public void onDeviceAdded(JSONObject response) {
    }
}
