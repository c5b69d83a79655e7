/*
 * Opens the control screen for one device. It reads deviceId from the launching intent and loads
 * that device from DeviceProvider. The device's DeviceCategory decides which control fragment goes
 * into the fragDevice container. When no category matches, the activity finishes at once instead
 * of showing an empty screen.
 */
package cz.dratemex.ihcmarf.devices;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.activity.BaseConnectedActivity;
import cz.dratemex.ihcmarf.heating.ValveDialogFragment;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.DeviceCategory;
import cz.dratemex.ihcmarf.provider.DeviceProvider;

public class ActivityActionDevices extends BaseConnectedActivity {

    private Fragment fragment;
    private Device device;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_device);
        device = DeviceProvider.getByServerId(getIntent().getStringExtra("deviceId"));
        DeviceCategory categ = Device.detectCategory(device);
        // Each handled category maps to exactly one fragment, and each fragment gets the whole
        // Device through its newInstance.
        switch (categ) {
            case white:
                fragment = WhiteLightFragment.newInstance(device);
                break;
            case rgb:
                fragment = ColorPickerFragment.newInstance(device);
                break;
            case heatCollArea:
                fragment = TemperatureFragment.newInstance(device);
                break;
            case heatThermoVentil:
                fragment = ValveDialogFragment.newInstance(device);
                break;
            case gate:
                fragment = GateFragment.newInstance(device);
                break;
            case shutters:
                fragment = ShuttersFragment.newInstance(device);
                break;
            case integer:
                fragment = LightPickerFragment.newInstance(device);
                break;
            case bool:
                fragment = BoolDeviceFragment.newInstance(device);
                break;
            default:
                // Among categories not handled above, only devices with product type "Nilan" get
                // the generic DeviceFragment; all others leave fragment null.
                if (device.productType.equals("Nilan")) {
                    fragment = DeviceFragment.newInstance(device);
                } else {
                    fragment = null;
                }
        }
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // replace keeps exactly one control fragment in the container.
            fragmentTransaction.replace(R.id.fragDevice, fragment);
            fragmentTransaction.commit();
        } else {
            finish();
        }
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            // The left control-box button closes the screen.
            case R.id.controlBoxLeft:
                finish();
                break;
        }
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

}
