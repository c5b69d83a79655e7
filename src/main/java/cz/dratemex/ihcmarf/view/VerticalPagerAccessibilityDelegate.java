/*
 * Reports VerticalViewPager to accessibility services as a pager of vertically arranged pages and
 * lets them move one page up or down. Event and node setup read the pager's adapter and
 * currentItem. A scroll action changes currentItem by one only when canScrollVertically allows
 * movement in that direction.
 */
package cz.dratemex.ihcmarf.view;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

class VerticalPagerAccessibilityDelegate extends android.support.v4.view.AccessibilityDelegateCompat {

    final VerticalViewPager pager;

    VerticalPagerAccessibilityDelegate(VerticalViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        event.setClassName(VerticalViewPager.class.getName());
        android.support.v4.view.accessibility.AccessibilityRecordCompat record = android.support.v4.view.accessibility.AccessibilityRecordCompat.obtain();
        record.setScrollable(hasMultiplePages());
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED && pager.adapter != null) {
            record.setItemCount(pager.adapter.getCount());
            record.setFromIndex(pager.currentItem);
            record.setToIndex(pager.currentItem);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, android.support.v4.view.accessibility.AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(VerticalViewPager.class.getName());
        info.setScrollable(hasMultiplePages());
        // Direction 1 means toward later pages and -1 toward earlier ones; each direction that is
        // available adds the matching scroll action.
        if (pager.canScrollVertically(1)) {
            info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
        }
        if (pager.canScrollVertically(-1)) {
            info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
        }
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        // The base delegate gets the first chance at every action; only actions it does not handle
        // reach the switch.
        if (super.performAccessibilityAction(host, action, args)) {
            return true;
        }

        switch (action) {
            case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD: {
                if (pager.canScrollVertically(1)) {
                    pager.setCurrentItem(pager.currentItem + 1);
                    return true;
                }
            }
            // When there is no page to move to, the case returns false here instead of falling
            // through into the backward case.
            return false;
            case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD: {
                if (pager.canScrollVertically(-1)) {
                    pager.setCurrentItem(pager.currentItem - 1);
                    return true;
                }
            }
            return false;
        }

        return false;
    }

    private boolean hasMultiplePages() {
        // Scrolling needs at least two pages; a null adapter or a single page counts as not
        // scrollable.
        return pager.adapter != null && pager.adapter.getCount() > 1;
    }
}
