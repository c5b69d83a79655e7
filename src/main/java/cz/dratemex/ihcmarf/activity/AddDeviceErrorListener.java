/*
 * When a device save request fails, shows a short cannotAddDevice toast on the activity held by
 * the add-device click listener.
 */
package cz.dratemex.ihcmarf.activity;

import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;

class AddDeviceErrorListener implements com.android.volley.Response.ErrorListener {
    final AddDeviceClickListener addDeviceClick;

    AddDeviceErrorListener(AddDeviceClickListener addDeviceClick) {
        this.addDeviceClick = addDeviceClick;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        Toast.makeText(addDeviceClick.activity, R.string.cannotAddDevice, Toast.LENGTH_SHORT).show();
    }
}
