/*
 * Click handler for an area's add checkbox. It copies the box state into the AreaState stored as
 * the clicked view's tag. If the adapter refuses more devices of that kind, it undoes the tick and
 * shows a toast. Otherwise it enables the paired central-source box only while the device is
 * added, and clears that box on removal.
 */
package cz.dratemex.ihcmarf.heating;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;

class AddCheckListener implements View.OnClickListener {
    final AreaDeviceListAdapter adapter;
    final CheckBox addBox;
    final CheckBox centralBox;

    AddCheckListener(AreaDeviceListAdapter adapter, CheckBox addBox, CheckBox centralBox) {
            this.adapter = adapter;
            this.addBox = addBox;
            this.centralBox = centralBox;
        }

        public void onClick(View v) {
            AreaState state = (AreaState)v.getTag();
            state.added = this.addBox.isChecked();
            // The limit is checked for the device kind given by state.heat. On refusal, both the
            // checkbox and the state flag go back to not added, and the toast text also depends on
            // heat.
            if(!this.adapter.canSelectMore(state.heat)) {
                this.addBox.setChecked(false);
                state.added = false;
                Toast.makeText(this.adapter.activity, state.heat?R.string.max_heat_cool_area_heat_device_error:R.string.max_heat_cool_area_cool_device_error, Toast.LENGTH_LONG).show();
            } else {
                this.centralBox.setEnabled(this.addBox.isChecked());
                // A central source can only be kept on an added device, so unticking add also
                // unticks central and clears the state flag.
                if(this.centralBox.isChecked() && !this.addBox.isChecked()) {
                    this.centralBox.setChecked(false);
                    state.centralSource = false;
                }
            }

        }
    }
