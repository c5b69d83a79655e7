/*
 * Sets the shared item to false on click and restyles both buttons: the off button gets the solid
 * background and the on button the outline one. This happens on every click, even when the item is
 * already false.
 */
package cz.dratemex.ihcmarf.scenes;

import android.view.View;
import android.widget.Button;

import cz.dratemex.ihc_marfpromo.R;

class SetOffStateClickListener implements View.OnClickListener {
    final DeviceActionItem state;
    final Button offBtn;
    final Button onBtn;
    final SceneDialog owner;

    SetOffStateClickListener(SceneDialog sceneDialog, DeviceActionItem state, Button offBtn, Button onBtn) {
        this.owner = sceneDialog;
        this.state = state;
        this.offBtn = offBtn;
        this.onBtn = onBtn;
    }

    @Override
    public void onClick(View view) {
        state.value = false;
        offBtn.setBackgroundResource(R.drawable.blue_solid_button);
        onBtn.setBackgroundResource(R.drawable.blue_button);
    }

}
