package cz.dratemex.ihcmarf.view;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

class VerticalPagerAccessibilityDelegate extends android.support.v4.view.a_2 {

    final VerticalViewPager pager;

    VerticalPagerAccessibilityDelegate(VerticalViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void d(View host, AccessibilityEvent event) {
        super.d(host, event);
        event.setClassName(VerticalViewPager.class.getName());
        android.support.v4.view.a.x record = android.support.v4.view.a.x.a();
        record.a(hasMultiplePages());
        // Count and current item are added only for scroll events with an adapter.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED && pager.adapter != null) {
            record.a(pager.adapter.b());
            record.b(pager.currentItem);
            record.c(pager.currentItem);
        }
    }

    @Override
    public void a(View host, android.support.v4.view.a.a_2 info) {
        super.a(host, info);
        info.a(VerticalViewPager.class.getName());
        info.a(hasMultiplePages());
        // Direction 1 offers forward and -1 backward, each only while the pager can move that way.
        if (pager.canScrollHorizontally(1)) {
            info.a(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
        }
        if (pager.canScrollHorizontally(-1)) {
            info.a(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
        }
    }

    @Override
    public boolean a(View host, int action, Bundle args) {
        // An action handled by the base delegate returns at once without changing page.
        if (super.a(host, action, args)) {
            return true;
        }

        switch (action) {
            case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD: {
                if (pager.canScrollHorizontally(1)) {
                    // Moves exactly one page. When the pager cannot move, false is returned; the
                    // case does not fall through.
                    pager.setCurrentItem(pager.currentItem + 1);
                    return true;
                }
            }
            return false;
            case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD: {
                if (pager.canScrollHorizontally(-1)) {
                    pager.setCurrentItem(pager.currentItem - 1);
                    return true;
                }
            }
            return false;
        }

        return false;
    }

    /**
     * False for a null adapter and for zero or one page.
     */
    private boolean hasMultiplePages() {
        return pager.adapter != null && pager.adapter.b() > 1;
    }
}
