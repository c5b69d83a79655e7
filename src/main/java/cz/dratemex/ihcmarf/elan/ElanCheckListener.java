/*
 * Handles clicks on an Elan row's checkbox: it changes and stores the Elan's selected flag, then
 * asks the fragment to test the connection. That test runs only if the Elan is left selected.
 */
package cz.dratemex.ihcmarf.elan;

import android.util.Log;
import android.view.View;

import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.provider.ElanTable;

class ElanCheckListener implements View.OnClickListener {
    final ElanListAdapter adapter;
    final ElanListViewHolder holder;
    final Elan elan;

    ElanCheckListener(ElanListAdapter adapter, ElanListViewHolder holder, Elan elan) {
        this.adapter = adapter;
        this.holder = holder;
        this.elan = elan;
    }

    @Override
    public void onClick(View v) {
        // The checkbox state as it stands when the click arrives decides the branch: checked tries
        // a deselect, and unchecked selects the Elan.
        if (holder.checkBox.isChecked()) {
            // the last selected Elan cannot be deselected
            if (ElanTable.getSelected().size() > 1) {
                holder.checkBox.setChecked(false);
                elan.selected = false;
                ElanTable.updateSelected(elan);
            } else {
                Log.e("elan", "else...");
            }
        } else {
            holder.checkBox.setChecked(true);
            elan.selected = true;
            ElanTable.updateSelected(elan);
        }

        adapter.fragment.checkElanConnection(elan);
    }
}
