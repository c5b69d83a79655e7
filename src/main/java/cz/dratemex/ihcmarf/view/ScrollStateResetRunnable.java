/*
 * Sets the pager's scroll state back to 0, then calls populate() to refresh its pages in that new
 * state.
 */
package cz.dratemex.ihcmarf.view;

class ScrollStateResetRunnable implements Runnable {

    final VerticalViewPager pager;

    ScrollStateResetRunnable(VerticalViewPager pager) {
        this.pager = pager;
    }

    public void run() {
        pager.setScrollState(0);
        pager.populate();
    }
}
