/*
 * Keeps at most one group open: expanding a different group collapses the one in selectedGroup,
 * then records the new index and shows the choose button.
 */
package cz.dratemex.ihcmarf.weather;

import android.view.View;
import android.widget.ExpandableListView;

import cz.dratemex.ihc_marfpromo.R;

class GroupExpandHandler implements ExpandableListView.OnGroupExpandListener {
    final WeatherSettingsActivity owner;

    GroupExpandHandler(WeatherSettingsActivity weatherSettingsActivity) {
        this.owner = weatherSettingsActivity;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        if (this.owner.selectedGroup != -1 && groupPosition != this.owner.selectedGroup) {
            this.owner.expandableList.collapseGroup(this.owner.selectedGroup);
        }
        this.owner.selectedGroup = groupPosition;
        // Set after the collapse, since that collapse runs GroupCollapseHandler, which hides this
        // same button.
        this.owner.findViewById(R.id.choose).setVisibility(View.VISIBLE);
    }
}
