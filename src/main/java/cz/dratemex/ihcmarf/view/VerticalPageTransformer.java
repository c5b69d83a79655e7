package cz.dratemex.ihcmarf.view;

import android.view.View;

/**
 * This class transform pager item.
 * */
class VerticalPageTransformer implements PageTransformer {

    final VerticalViewPager pager;

    /**
     * Constructor for VerticalPageTransformer.
     * */
    VerticalPageTransformer(VerticalViewPager pager) {
        this.pager = pager;
    }

    /**
     * This method is transform page.
     * @param view View with page.
     * @param position Position that show which part of screen page takes.
     *  Value 0 mean that page is centered. Minus or plus mean that page is outside center.
     * */
    @Override
    public void transformPage(View view, float position) {
        final int pageWidth = view.getWidth();
        final int pageHeight = view.getHeight();

        // Pages below -1 are hidden. Pages above 1 keep their last alpha and translation.
        if (position < -1) {
            view.setAlpha(0);
        } else if (position <= 1) {
            view.setAlpha(1);
            // Example: width 480, height 800 and position 0.5 give translationX -240 and
            // translationY 400.
            view.setTranslationX(pageWidth * -position);
            final float yPosition = position * pageHeight;
            view.setTranslationY(yPosition);
        }

    }
}
