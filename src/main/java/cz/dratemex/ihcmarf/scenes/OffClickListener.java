package cz.dratemex.ihcmarf.scenes;

import android.view.View;
import android.widget.CheckedTextView;

/**
 * Checks on (the adapter passes the itemSceneOff view as on), unchecks off and stores false,
 * whatever the state was before the click.
 */
class OffClickListener implements android.view.View.OnClickListener {

    final SceneActionAdapter adapter;
    final DeviceActionItem functionValue;
    final CheckedTextView off;
    final CheckedTextView on;

    /**
     * The parameter order here is (on, off), while OnClickListener takes (off, on).
     */
    OffClickListener(SceneActionAdapter adapter, CheckedTextView on, CheckedTextView off, DeviceActionItem functionValue)
    {
        this.adapter = adapter;
        this.on = on;
        this.off = off;
        this.functionValue = functionValue;
    }

    @Override
    public void onClick(View view)
    {
        this.on.setChecked(true);
        this.off.setChecked(false);
        this.functionValue.value = false;
    }
}
