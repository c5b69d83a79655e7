/*
 * Toggles a child row's check box on click and writes the new state straight into the matching
 * model object held by the fragment, where the fragment's save step later reads it.
 */
package cz.dratemex.ihcmarf.guide;

import android.view.View;
import android.widget.CheckedTextView;

import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.Scene;

class CheckChangeListener implements View.OnClickListener {
    final WidgetListAdapter adapter;
    final CheckedTextView checkBox;
    final int groupType;
    final int position;

    CheckChangeListener(WidgetListAdapter adapter, CheckedTextView checkBox, int groupType, int position) {
        this.adapter = adapter;
        this.checkBox = checkBox;
        this.groupType = groupType;
        this.position = position;
    }

    public void onClick(View v) {
        // The check box is flipped first, so the value written below is the new state.
        this.checkBox.setChecked(!this.checkBox.isChecked());
        switch (this.groupType) {
            // Group 1 holds scenes; any other group, in practice 0, holds devices, as in
            // WidgetListAdapter.getChildrenCount.
            case 1:
                ((Scene) this.adapter.fragment.scenes.get(this.position)).active = this.checkBox.isChecked();
                return;
            default:
                ((Device) this.adapter.fragment.devices.get(this.position)).busy = this.checkBox.isChecked();
                return;
        }
    }
}
