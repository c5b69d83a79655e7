/*
 * Click handler bound to one TextView. It opens HeatCoolAreaActivity's temperature picker for that
 * bound view, regardless of which view was clicked.
 */
package cz.dratemex.ihcmarf.heating;

import android.view.View;
import android.widget.TextView;

class ValueClickListener implements View.OnClickListener {
    final HeatCoolAreaActivity activity;
    final TextView view;

    ValueClickListener(HeatCoolAreaActivity activity, TextView view) {
            this.activity = activity;
            this.view = view;
        }

        public void onClick(View v) {
            this.activity.showTemperaturePicker(this.view);
        }
    }
