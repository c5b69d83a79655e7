/*
 * Handles a click on one row of the heating mode list by storing that row as the dialog's selected
 * mode and making the list redraw.
 */
package cz.dratemex.ihcmarf.heating;

import android.view.View;

class ModeSelectClickListener implements View.OnClickListener {

    /**
     * Fixed when the listener is built, so every row needs its own listener instance.
     */
    final int modeIndex;
    final HeatModeListAdapter adapter;

    ModeSelectClickListener(HeatModeListAdapter adapter, int modeIndex) {
        this.adapter = adapter;
        this.modeIndex = modeIndex;
    }

    @Override
    public void onClick(View v) {
        // Row index is 0-based and mode is 1-based, so row 2 sets mode 3. Redrawing moves the
        // highlight.
        adapter.dialog.modeIndex = this.modeIndex;
        // Derived from the index just stored, so mode and modeIndex always agree after a click.
        adapter.dialog.mode = this.adapter.dialog.modeIndex + 1;
        adapter.dialog.adapter.notifyDataSetChanged();
    }
}
