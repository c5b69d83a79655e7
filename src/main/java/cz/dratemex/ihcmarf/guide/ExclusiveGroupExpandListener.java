/*
 * Keeps at most one group of the fragment's expandable list open by collapsing the previously
 * expanded group whenever a different one expands.
 */
package cz.dratemex.ihcmarf.guide;

import android.widget.ExpandableListView;

class ExclusiveGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    final WidgetListFragment fragment;

    ExclusiveGroupExpandListener(WidgetListFragment fragment) {
        this.fragment = fragment;
    }

    public void onGroupExpand(int groupPosition) {
        // -1 means no group has been expanded yet, so nothing is collapsed.
        if (!(this.fragment.expandedGroup == -1 || groupPosition == this.fragment.expandedGroup)) {
            this.fragment.widgetList.collapseGroup(this.fragment.expandedGroup);
        }
        this.fragment.expandedGroup = groupPosition;
    }
}
