/*
 * Data callback that applies a chosen temperature sensor to the area being edited in
 * HeatCoolAreaActivity. It shows the sensor and shows or hides the combi row according to the
 * channel type. It then looks up the matching local device to set the area key and the shared
 * controller address. Finally it resets the device lists, adapter and schedule text, and reloads
 * loader 0.
 */
package cz.dratemex.ihcmarf.heating;

import android.view.View;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;
import cz.dratemex.ihcmarf.model.ChannelType;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.ProductItem;
import cz.dratemex.ihcmarf.provider.DeviceProvider;

import java.util.ArrayList;

class ModelLoadCallback implements DataRequester {
    final HeatCoolAreaActivity activity;

    ModelLoadCallback(HeatCoolAreaActivity activity) {
            this.activity = activity;
        }

        public void executeWithValue(DataType action, Object data) {
            this.activity.area.temperatureSensor = (ProductItem)data;
            this.activity.sensorText.setText(this.activity.area.temperatureSensor.toString());
            // The combi row is visible only for a combi channel type and is removed from the
            // layout for every other type.
            if(this.activity.area.temperatureSensor.version.type == ChannelType.combi) {
                this.activity.headerView.findViewById(R.id.combi).setVisibility(View.VISIBLE);
            } else {
                this.activity.headerView.findViewById(R.id.combi).setVisibility(View.GONE);
            }

            // If no device matches the server id, or the lookup throws, the area key and
            // controllerAddress keep their previous values.
            try {
                Device device = DeviceProvider.getByServerId(this.activity.area.temperatureSensor.key);
                this.activity.area.key = device.key;
                // controllerAddress is static, so it is shared by every HeatCoolAreaActivity
                // instance.
                HeatCoolAreaActivity.controllerAddress = this.activity.area.key;
            } catch (Exception ignored) {
            }

            // Fresh lists and a fresh adapter drop any devices chosen for the previous sensor.
            this.activity.coolingList = new ArrayList<>();
            this.activity.heatingList = new ArrayList<>();
            this.activity.adapter = new AreaDeviceListAdapter(this.activity, this.activity);
            this.activity.areaList.setAdapter(this.activity.adapter);
            this.activity.scheduleText.setText((CharSequence)null);
            // Destroying the loader first forces a new query; initLoader alone would reuse the
            // existing loader and its old result.
            this.activity.getLoaderManager().destroyLoader(0);
            this.activity.getLoaderManager().initLoader(0, null, this.activity);
        }

        public void executeWithValues(DataType action, Object... params) {
        }
    }
