/*
 * Hides the choose button whenever any group collapses, including the collapse GroupExpandHandler
 * triggers. selectedGroup is left unchanged, so the activity also checks isGroupExpanded.
 */
package cz.dratemex.ihcmarf.weather;

import android.view.View;
import android.widget.ExpandableListView;

import cz.dratemex.ihc_marfpromo.R;

class GroupCollapseHandler implements ExpandableListView.OnGroupCollapseListener {
    final WeatherSettingsActivity owner;

    GroupCollapseHandler(WeatherSettingsActivity weatherSettingsActivity) {
        this.owner = weatherSettingsActivity;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        this.owner.findViewById(R.id.choose).setVisibility(View.INVISIBLE);
    }
}
