/*
 * Stand-in for AFreeChart 0.0.4's XYSeries (org.afree.data.xy; the library is served by no
 * registry here): a named list of points kept in ascending x order; equal x values are allowed.
 */
package org.afree.data.xy;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

    private final Comparable key;
    private final List<XYDataItem> data = new ArrayList<XYDataItem>();

    public XYSeries(Comparable key) {
        // A null key is accepted here, unlike the library, which throws IllegalArgumentException.
        this.key = key;
    }

    /**
     * Inserts the item after every item whose x is not greater. Nothing listens for changes here,
     * so notify has no effect.
     */
    public void add(XYDataItem item, boolean notify) {
        int index = data.size();
        while (index > 0 && data.get(index - 1).getXValue() > item.getXValue()) {
            index--;
        }
        data.add(index, item);
    }

    public int getItemCount() {
        return data.size();
    }

    public XYDataItem getDataItem(int index) {
        return data.get(index);
    }
}
