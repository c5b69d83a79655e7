/*
 * Orders child views by their PagerLayoutParams: non-decor views come before decor views, and
 * within each group the lower childIndex sorts first.
 */
package cz.dratemex.ihcmarf.view;

import android.view.View;

import java.util.Comparator;

class ChildViewComparator implements Comparator<View> {
    public int compare(View lhs, View rhs) {
        final PagerLayoutParams llp = (PagerLayoutParams) lhs.getLayoutParams();
        final PagerLayoutParams rlp = (PagerLayoutParams) rhs.getLayoutParams();
        return llp.isDecor == rlp.isDecor ?
                llp.childIndex - rlp.childIndex :
                llp.isDecor ? 1 : -1;
    }
}
