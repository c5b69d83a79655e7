/*
 * Sets the shared item to true on click and gives the on button the blue_button background and the
 * off button blue_solid_button. Both buttons are restyled on every click, even when the item is
 * already true.
 */
package cz.dratemex.ihcmarf.scenes;

import android.view.View;
import android.widget.Button;

import cz.dratemex.ihc_marfpromo.R;

class SetOnStateClickListener implements View.OnClickListener {
    final DeviceActionItem state;
    final Button onBtn;
    final Button offBtn;
    final SceneDialog owner;

    SetOnStateClickListener(SceneDialog sceneDialog, DeviceActionItem state, Button onBtn, Button offBtn) {
        this.owner = sceneDialog;
        this.state = state;
        this.onBtn = onBtn;
        this.offBtn = offBtn;
    }

    @Override
    public void onClick(View view) {
        state.value = true;
        onBtn.setBackgroundResource(R.drawable.blue_button);
        offBtn.setBackgroundResource(R.drawable.blue_solid_button);
    }
}
