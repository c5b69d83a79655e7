package cz.dratemex.ihcmarf.device_schedule;

import android.view.View;
import android.widget.ExpandableListView;

import cz.dratemex.ihc_marfpromo.R;

class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    /*
    listener pro expand skupiny v listu sparovanych zarizeni a casovych planu, po expand skupiny se nastavi aktivni skupina a zobrazi se tlacitko pridat zarizeni nebo novy plan
     */
    final DeviceSettingsActivity activity;

    GroupExpandListener(final DeviceSettingsActivity parent) {
        activity = parent;
    }

    @Override
    public void onGroupExpand(int position) {
        // Only one group stays open: expanding another collapses the previous one, and -1 means
        // none was open yet.
        if (activity.selectedGroup != -1 && position != activity.selectedGroup) {
            activity.list.collapseGroup(activity.selectedGroup);
        }
        // The add button reappears on every expand, including a re-expand of the same group.
        activity.selectedGroup = position;
        activity.findViewById(R.id.add).setVisibility(View.VISIBLE);
    }
}
