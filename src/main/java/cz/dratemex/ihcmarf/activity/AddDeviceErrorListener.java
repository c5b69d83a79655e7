package cz.dratemex.ihcmarf.activity;

import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;

class AddDeviceErrorListener implements com.android.volley.v {
    final AddDeviceClickListener addDeviceClick;

    AddDeviceErrorListener(AddDeviceClickListener addDeviceClick) {
        this.addDeviceClick = addDeviceClick;
    }

    @Override
    public void a(com.android.volley.ab error) {
        Toast.makeText(addDeviceClick.activity, R.string.cannotAddDevice, Toast.LENGTH_SHORT).show();
    }
}
