/*
 * Sets an ImageButton's arrow image by its id: the two top picker buttons get the upward arrow and
 * every other id gets the plain arrow.
 */
package cz.dratemex.ihcmarf.heating;

import android.view.View;
import android.widget.ImageButton;

import cz.dratemex.ihc_marfpromo.R;

class PickerArrowUpdater implements Runnable {

    final HeatTempPicker picker;
    final View view;

    PickerArrowUpdater(HeatTempPicker picker, View view) {
        this.picker = picker;
        this.view = view;
    }

    @Override
    public void run() {
        switch (this.view.getId()) {
        case R.id.pickerTempDecTop:
        case R.id.pickerTempTop:
            ((ImageButton)this.view).setImageResource(R.drawable.sipka_modra_nahoru);
            return;
        default:
            ((ImageButton)this.view).setImageResource(R.drawable.sipka_modra);
            break;
        }
    }
}
