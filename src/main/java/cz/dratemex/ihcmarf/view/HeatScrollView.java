package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import cz.dratemex.ihc_marfpromo.R;

import java.util.ArrayList;
import java.util.List;

public class HeatScrollView extends ScrollView {

    public HeatScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Touches over either picker are never intercepted, so the picker keeps the gesture
        // instead of the scroll.
        return isTouchOnPicker(e);
    }

    private boolean isTouchOnPicker(MotionEvent e) {
        int x = (int) e.getRawX();
        int y = (int) e.getRawY();
        List<View> checkViews = new ArrayList<>();
        checkViews.add(findViewById(R.id.heatPicker));
        checkViews.add(findViewById(R.id.heatModePicker));

        // Let the pickers handle their own touches
        for (View view : checkViews) {
            // Picker bounds are taken on screen, like the raw touch point, and strict comparisons exclude the edges.
            // Missing pickers are skipped.
            if (view != null && isInside(view, x, y)) {
                return false;
            }
        }

        return super.onInterceptTouchEvent(e);
    }

    private static boolean isInside(View view, int x, int y) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        return x > loc[0] && x < loc[0] + view.getWidth() && y > loc[1] && y < loc[1] + view.getHeight();
    }
}
