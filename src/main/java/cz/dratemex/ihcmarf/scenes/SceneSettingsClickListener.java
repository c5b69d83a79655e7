package cz.dratemex.ihcmarf.scenes;

import android.view.View;

import cz.dratemex.ihcmarf.model.Device;

class SceneSettingsClickListener implements View.OnClickListener {

    final DeviceExpandableAdapter adapter;
    final Device device;

    SceneSettingsClickListener(DeviceExpandableAdapter adapter, Device device) {
        this.adapter = adapter;
        this.device = device;
    }

    @Override
    public void onClick(View v) {
        // The dialog edits this device within the fragment's scene. Its result comes back through
        // DeviceUpdateCallback.executeWithValue, whose listener is attached after show.
        SceneDialog dialog = SceneDialog.newInstance(device, adapter.fragment.scene);
        dialog.show(adapter.fragment.getFragmentManager(), "dialogScene");
        dialog.setListener(new DeviceUpdateCallback(this));
    }
}
