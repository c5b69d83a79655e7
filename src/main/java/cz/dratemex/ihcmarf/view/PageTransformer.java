package cz.dratemex.ihcmarf.view;

import android.view.View;

/**
 * This interface is transform pager item.
 * */
public interface PageTransformer {
    /**
     * This method is transform page.
     * @param page View with page.
     * @param position Position that show which part of screen page takes.
     *  Value 0 mean that page is centered. Minus or plus mean that page is outside center.
     * */
    void transformPage(View page, float position);
}
