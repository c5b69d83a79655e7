package cz.dratemex.ihcmarf.scenes;

import android.view.View;
import android.widget.CheckedTextView;

/**
 * Flips both checked states and stores false, whatever the state was before the click.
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
        this.on.toggle();
        this.off.toggle();
        this.functionValue.value = false;
    }
}
