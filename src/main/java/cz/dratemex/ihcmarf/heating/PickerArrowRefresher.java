/*
 * Restores the image of one temperature picker arrow button; as a Runnable the restore can be
 * handed to a view or handler to run later instead of at once.
 */
package cz.dratemex.ihcmarf.heating;

import android.view.View;
import android.widget.ImageButton;

import cz.dratemex.ihc_marfpromo.R;

/**
 * Sets an arrow button's image: the upward arrow for the two top picker buttons, the plain arrow
 * for any other id. The view must be an ImageButton.
 */
class PickerArrowRefresher implements Runnable {
    final HeatTempPicker picker;
    final View view;

    PickerArrowRefresher(HeatTempPicker picker, View view) {
            this.picker = picker;
            this.view = view;
        }

        public void run() {
            // The button's id picks the image; the two top ids fall through to share one case.
            switch(this.view.getId()) {
                case R.id.pickerTempDecTop:
                case R.id.pickerTempTop:
                    ((ImageButton)this.view).setImageResource(R.drawable.sipka_modra_nahoru);
                    break;
                // Every other id gets the plain arrow; a view that is not an ImageButton makes the
                // cast throw ClassCastException.
                default:
                    ((ImageButton)this.view).setImageResource(R.drawable.sipka_modra);
            }

        }
    }
