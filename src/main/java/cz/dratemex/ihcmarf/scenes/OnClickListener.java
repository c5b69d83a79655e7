package cz.dratemex.ihcmarf.scenes;

import android.view.View;
import android.widget.CheckedTextView;

/**
 * Checks off (the adapter passes the itemSceneOn view as off), unchecks on and stores true,
 * whatever the state was before the click.
 */
class OnClickListener implements android.view.View.OnClickListener {

    final SceneActionAdapter adapter;
    final DeviceActionItem functionValue;
    final CheckedTextView off;
    final CheckedTextView on;

    OnClickListener(SceneActionAdapter adapter, CheckedTextView off, CheckedTextView on, DeviceActionItem functionValue)
    {
        this.adapter = adapter;
        this.off = off;
        this.on = on;
        this.functionValue = functionValue;
    }

    @Override
    public void onClick(View view)
    {
        this.off.setChecked(true);
        this.on.setChecked(false);
        this.functionValue.value = true;
    }
}
