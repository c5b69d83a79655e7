/*
 * Flips an on/off item on each click and shows the result on the onOffOn marker and the heat icon.
 * The item may hold an Integer, such as the 0 the mode listeners write, or a Boolean. Each form is
 * toggled in its own type.
 */
package cz.dratemex.ihcmarf.scenes;

import android.view.View;
import android.widget.ImageView;

import cz.dratemex.ihc_marfpromo.R;

class OnOffToggleClickListener implements View.OnClickListener {
    final DeviceActionItem state;
    final View view;
    final ImageView on_off_heat;
    final SceneDialog owner;

    OnOffToggleClickListener(SceneDialog sceneDialog, DeviceActionItem state, View view, ImageView on_off_heat) {
        this.owner = sceneDialog;
        this.state = state;
        this.view = view;
        this.on_off_heat = on_off_heat;
    }

    @Override
    public void onClick(View view) {
        // In the Integer branch only 1 counts as on, so 0 or any other number becomes 1.
        if ((state.value instanceof Integer)){
            if ((int) state.value == 1) {
                state.value = 0;
                // The marker is looked up in the view given at construction, not in the view that
                // was clicked.
                this.view.findViewById(R.id.onOffOn).setVisibility(View.INVISIBLE);
                on_off_heat.setImageResource(R.drawable.on_off_off_heat);

            } else {
                state.value = 1;
                this.view.findViewById(R.id.onOffOn).setVisibility(View.VISIBLE);
                on_off_heat.setImageResource(R.drawable.on_off_on_heat);
            }
        }else {
            // Any value that is not an Integer is cast to Boolean before it is negated.
            state.value = !(boolean) (state.value);
            if ((boolean) state.value) {
                this.view.findViewById(R.id.onOffOn).setVisibility(View.VISIBLE);
                on_off_heat.setImageResource(R.drawable.on_off_on_heat);

            } else {
                this.view.findViewById(R.id.onOffOn).setVisibility(View.INVISIBLE);
                on_off_heat.setImageResource(R.drawable.on_off_off_heat);
            }
        }
    }
}
