/*
 * Toggles a Boolean scene item and restyles its button. When going from off to on, it first has
 * the dialog set both circular seek bars to 0. It then inverts the value, logs it, and gives the
 * circusScene view inside toggle the solid drawable when on or the plain one when off.
 */
package cz.dratemex.ihcmarf.scenes;

import android.util.Log;
import android.view.View;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

class SceneToggleListener implements  View.OnClickListener {

    final SceneDialog dialog;
    final DeviceActionItem property;
    final CircularSeekBar seekBar;
    final CircularSeekBar seekBar2;
    final View toggle;

    SceneToggleListener(SceneDialog dialog, DeviceActionItem property, CircularSeekBar seekBar, CircularSeekBar seekBar2, View toggle)
    {
        this.dialog = dialog;
        this.property = property;
        this.seekBar = seekBar;
        this.seekBar2 = seekBar2;
        this.toggle = toggle;
    }

    @Override
    public void onClick(View view)
    {
        // Tested before inversion, so the bars reset only on the off-to-on transition.
        if(!(Boolean)property.value){

            dialog.setSeekProgress(seekBar, 0);
            dialog.setSeekProgress(seekBar2, 0);
        }
        property.value = !(Boolean)property.value;
        Log.e("demo.value", "" + property.value);
        // Reads the already inverted value, so on selects blue_solid_button.
        dialog.setBackgroundFor(toggle, R.id.circusScene, !(Boolean)property.value ? R.drawable.blue_button : R.drawable.blue_solid_button);
    }
}
