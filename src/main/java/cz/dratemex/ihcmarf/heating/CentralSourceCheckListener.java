/*
 * Click handler that copies its central-source checkbox's checked state into the AreaState stored
 * as the clicked view's tag, so the row's state follows the box.
 */
package cz.dratemex.ihcmarf.heating;

import android.view.View;
import android.widget.CheckBox;

class CentralSourceCheckListener implements View.OnClickListener {
    final AreaDeviceListAdapter adapter;
    final CheckBox box;

    CentralSourceCheckListener(AreaDeviceListAdapter adapter, CheckBox box) {
            this.adapter = adapter;
            this.box = box;
        }

        public void onClick(View v) {
            AreaState state = (AreaState)v.getTag();
            state.centralSource = this.box.isChecked();
        }
    }
