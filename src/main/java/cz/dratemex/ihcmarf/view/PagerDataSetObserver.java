/*
 * Forwards adapter data-set notifications to the pager, so both a change and an invalidation make
 * VerticalViewPager recompute through dataSetChanged().
 */
package cz.dratemex.ihcmarf.view;

import android.database.DataSetObserver;

class PagerDataSetObserver extends DataSetObserver {

    final VerticalViewPager pager;

    PagerDataSetObserver(VerticalViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void onChanged() {
        pager.dataSetChanged();
    }

    @Override
    public void onInvalidated() {
        pager.dataSetChanged();
    }
}
