package cz.dratemex.ihcmarf.device_schedule;

import android.view.View;
import android.widget.ExpandableListView;

import cz.dratemex.ihc_marfpromo.R;

class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
    /*
   listener pro kolaps skupiny v listu sparovanych zarizeni a casovych planu, po kolapsu skupiny se  skryje tlacitko pridat zarizeni nebo novy plan
    */
    final DeviceSettingsActivity activity;

    GroupCollapseListener(final DeviceSettingsActivity parent) {
        activity = parent;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {

        // Any collapse hides the add button; selectedGroup is left as it is, so a later expand of
        // another group still collapses it.
        activity.findViewById(R.id.add).setVisibility(View.INVISIBLE);

    }
}
