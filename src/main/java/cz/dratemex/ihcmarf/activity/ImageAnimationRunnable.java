/*
 * Drives a looping frame animation over twenty ImageViews laid out as two matching groups, up and
 * down, of five rows with two images each. Each call to run draws one frame. The row whose number
 * equals step gets the bily_puntik_jezdic drawable, every other row N gets sedy_puntik_N, and up
 * and down always highlight the same row. After drawing, run advances step and re-posts itself
 * through the AlarmFragment handler 75 ms later, so frames cycle 1, 2, 3, 4, 5, 1 and so on. The
 * loop has no end condition of its own and stops only when this runnable is removed from that
 * handler.
 */
package cz.dratemex.ihcmarf.activity;

import android.view.View;
import android.widget.ImageView;

import cz.dratemex.ihc_marfpromo.R;

/**
 * One instance holds the frame counter, so posting the same instance twice leaves two pending
 * callbacks that each re-post themselves, advancing step twice per 75 ms and skipping frames.
 */
class ImageAnimationRunnable implements Runnable {

    /**
     * Root view searched by id on every frame. It must contain all twenty ids up1_1 to up5_2 and
     * down1_1 to down5_2 as ImageViews, because a missing id makes findViewById return null and a
     * view of another type fails the cast; either one throws from run.
     */
    final View view;
    /**
     * Only its handler field is used here, as the queue that delays and repeats each frame.
     */
    final AlarmFragment holder;
    /**
     * Frame selector: values 1 to 5 pick the highlighted row, and 0 draws nothing. Only run reads
     * and writes it, so it stays consistent only while run executes on a single thread.
     */
    int step;

    /**
     * step starts at 0, which matches no branch, so the first run changes no images and only
     * schedules frame 1 for 75 ms later. Even a post with no delay therefore shows the first
     * highlight only after that gap.
     */
    ImageAnimationRunnable(AlarmFragment r, View view) {
        super();
        this.holder = r;
        this.view = view;
        step = 0;
    }

    /**
     * Each frame rewrites all twenty images rather than only the rows that changed, so a frame
     * never depends on what the previous one left behind. Because it changes views, holder.handler
     * must deliver to the thread that owns this view hierarchy.
     */
    @Override
    public void run() {
        // The chain tests step from 1 to 5. For 0 or any value above 5 no branch runs and the
        // images stay as they were. Example: step 3 sets up3_1, up3_2, down3_1 and down3_2 to
        // bily_puntik_jezdic, and sets rows 1, 2, 4 and 5 to sedy_puntik_1, _2, _4 and _5.
        if (step == 1) {
            ((ImageView) view.findViewById(R.id.up1_1)).setImageResource(R.drawable.bily_puntik_jezdic);
            ((ImageView) view.findViewById(R.id.up1_2)).setImageResource(R.drawable.bily_puntik_jezdic);
            ((ImageView) view.findViewById(R.id.up2_1)).setImageResource(R.drawable.sedy_puntik_2);
            ((ImageView) view.findViewById(R.id.up2_2)).setImageResource(R.drawable.sedy_puntik_2);
            ((ImageView) view.findViewById(R.id.up3_1)).setImageResource(R.drawable.sedy_puntik_3);
            ((ImageView) view.findViewById(R.id.up3_2)).setImageResource(R.drawable.sedy_puntik_3);
            ((ImageView) view.findViewById(R.id.up4_1)).setImageResource(R.drawable.sedy_puntik_4);
            ((ImageView) view.findViewById(R.id.up4_2)).setImageResource(R.drawable.sedy_puntik_4);
            ((ImageView) view.findViewById(R.id.up5_1)).setImageResource(R.drawable.sedy_puntik_5);
            ((ImageView) view.findViewById(R.id.up5_2)).setImageResource(R.drawable.sedy_puntik_5);

            ((ImageView) view.findViewById(R.id.down1_1)).setImageResource(R.drawable.bily_puntik_jezdic);
            ((ImageView) view.findViewById(R.id.down1_2)).setImageResource(R.drawable.bily_puntik_jezdic);
            ((ImageView) view.findViewById(R.id.down2_1)).setImageResource(R.drawable.sedy_puntik_2);
            ((ImageView) view.findViewById(R.id.down2_2)).setImageResource(R.drawable.sedy_puntik_2);
            ((ImageView) view.findViewById(R.id.down3_1)).setImageResource(R.drawable.sedy_puntik_3);
            ((ImageView) view.findViewById(R.id.down3_2)).setImageResource(R.drawable.sedy_puntik_3);
            ((ImageView) view.findViewById(R.id.down4_1)).setImageResource(R.drawable.sedy_puntik_4);
            ((ImageView) view.findViewById(R.id.down4_2)).setImageResource(R.drawable.sedy_puntik_4);
            ((ImageView) view.findViewById(R.id.down5_1)).setImageResource(R.drawable.sedy_puntik_5);
            ((ImageView) view.findViewById(R.id.down5_2)).setImageResource(R.drawable.sedy_puntik_5);
        } else if (step == 2) {
            ((ImageView) view.findViewById(R.id.up1_1)).setImageResource(R.drawable.sedy_puntik_1);
            ((ImageView) view.findViewById(R.id.up1_2)).setImageResource(R.drawable.sedy_puntik_1);
            ((ImageView) view.findViewById(R.id.up2_1)).setImageResource(R.drawable.bily_puntik_jezdic);
            ((ImageView) view.findViewById(R.id.up2_2)).setImageResource(R.drawable.bily_puntik_jezdic);
            ((ImageView) view.findViewById(R.id.up3_1)).setImageResource(R.drawable.sedy_puntik_3);
            ((ImageView) view.findViewById(R.id.up3_2)).setImageResource(R.drawable.sedy_puntik_3);
            ((ImageView) view.findViewById(R.id.up4_1)).setImageResource(R.drawable.sedy_puntik_4);
            ((ImageView) view.findViewById(R.id.up4_2)).setImageResource(R.drawable.sedy_puntik_4);
            ((ImageView) view.findViewById(R.id.up5_1)).setImageResource(R.drawable.sedy_puntik_5);
            ((ImageView) view.findViewById(R.id.up5_2)).setImageResource(R.drawable.sedy_puntik_5);

            ((ImageView) view.findViewById(R.id.down1_1)).setImageResource(R.drawable.sedy_puntik_1);
            ((ImageView) view.findViewById(R.id.down1_2)).setImageResource(R.drawable.sedy_puntik_1);
            ((ImageView) view.findViewById(R.id.down2_1)).setImageResource(R.drawable.bily_puntik_jezdic);
            ((ImageView) view.findViewById(R.id.down2_2)).setImageResource(R.drawable.bily_puntik_jezdic);
            ((ImageView) view.findViewById(R.id.down3_1)).setImageResource(R.drawable.sedy_puntik_3);
            ((ImageView) view.findViewById(R.id.down3_2)).setImageResource(R.drawable.sedy_puntik_3);
            ((ImageView) view.findViewById(R.id.down4_1)).setImageResource(R.drawable.sedy_puntik_4);
            ((ImageView) view.findViewById(R.id.down4_2)).setImageResource(R.drawable.sedy_puntik_4);
            ((ImageView) view.findViewById(R.id.down5_1)).setImageResource(R.drawable.sedy_puntik_5);
            ((ImageView) view.findViewById(R.id.down5_2)).setImageResource(R.drawable.sedy_puntik_5);
        } else if (step == 3) {
            ((ImageView) view.findViewById(R.id.up1_1)).setImageResource(R.drawable.sedy_puntik_1);
            ((ImageView) view.findViewById(R.id.up1_2)).setImageResource(R.drawable.sedy_puntik_1);
            ((ImageView) view.findViewById(R.id.up2_1)).setImageResource(R.drawable.sedy_puntik_2);
            ((ImageView) view.findViewById(R.id.up2_2)).setImageResource(R.drawable.sedy_puntik_2);
            ((ImageView) view.findViewById(R.id.up3_1)).setImageResource(R.drawable.bily_puntik_jezdic);
            ((ImageView) view.findViewById(R.id.up3_2)).setImageResource(R.drawable.bily_puntik_jezdic);
            ((ImageView) view.findViewById(R.id.up4_1)).setImageResource(R.drawable.sedy_puntik_4);
            ((ImageView) view.findViewById(R.id.up4_2)).setImageResource(R.drawable.sedy_puntik_4);
            ((ImageView) view.findViewById(R.id.up5_1)).setImageResource(R.drawable.sedy_puntik_5);
            ((ImageView) view.findViewById(R.id.up5_2)).setImageResource(R.drawable.sedy_puntik_5);

            ((ImageView) view.findViewById(R.id.down1_1)).setImageResource(R.drawable.sedy_puntik_1);
            ((ImageView) view.findViewById(R.id.down1_2)).setImageResource(R.drawable.sedy_puntik_1);
            ((ImageView) view.findViewById(R.id.down2_1)).setImageResource(R.drawable.sedy_puntik_2);
            ((ImageView) view.findViewById(R.id.down2_2)).setImageResource(R.drawable.sedy_puntik_2);
            ((ImageView) view.findViewById(R.id.down3_1)).setImageResource(R.drawable.bily_puntik_jezdic);
            ((ImageView) view.findViewById(R.id.down3_2)).setImageResource(R.drawable.bily_puntik_jezdic);
            ((ImageView) view.findViewById(R.id.down4_1)).setImageResource(R.drawable.sedy_puntik_4);
            ((ImageView) view.findViewById(R.id.down4_2)).setImageResource(R.drawable.sedy_puntik_4);
            ((ImageView) view.findViewById(R.id.down5_1)).setImageResource(R.drawable.sedy_puntik_5);
            ((ImageView) view.findViewById(R.id.down5_2)).setImageResource(R.drawable.sedy_puntik_5);
        } else if (step == 4) {
            ((ImageView) view.findViewById(R.id.up1_1)).setImageResource(R.drawable.sedy_puntik_1);
            ((ImageView) view.findViewById(R.id.up1_2)).setImageResource(R.drawable.sedy_puntik_1);
            ((ImageView) view.findViewById(R.id.up2_1)).setImageResource(R.drawable.sedy_puntik_2);
            ((ImageView) view.findViewById(R.id.up2_2)).setImageResource(R.drawable.sedy_puntik_2);
            ((ImageView) view.findViewById(R.id.up3_1)).setImageResource(R.drawable.sedy_puntik_3);
            ((ImageView) view.findViewById(R.id.up3_2)).setImageResource(R.drawable.sedy_puntik_3);
            ((ImageView) view.findViewById(R.id.up4_1)).setImageResource(R.drawable.bily_puntik_jezdic);
            ((ImageView) view.findViewById(R.id.up4_2)).setImageResource(R.drawable.bily_puntik_jezdic);
            ((ImageView) view.findViewById(R.id.up5_1)).setImageResource(R.drawable.sedy_puntik_5);
            ((ImageView) view.findViewById(R.id.up5_2)).setImageResource(R.drawable.sedy_puntik_5);

            ((ImageView) view.findViewById(R.id.down1_1)).setImageResource(R.drawable.sedy_puntik_1);
            ((ImageView) view.findViewById(R.id.down1_2)).setImageResource(R.drawable.sedy_puntik_1);
            ((ImageView) view.findViewById(R.id.down2_1)).setImageResource(R.drawable.sedy_puntik_2);
            ((ImageView) view.findViewById(R.id.down2_2)).setImageResource(R.drawable.sedy_puntik_2);
            ((ImageView) view.findViewById(R.id.down3_1)).setImageResource(R.drawable.sedy_puntik_3);
            ((ImageView) view.findViewById(R.id.down3_2)).setImageResource(R.drawable.sedy_puntik_3);
            ((ImageView) view.findViewById(R.id.down4_1)).setImageResource(R.drawable.bily_puntik_jezdic);
            ((ImageView) view.findViewById(R.id.down4_2)).setImageResource(R.drawable.bily_puntik_jezdic);
            ((ImageView) view.findViewById(R.id.down5_1)).setImageResource(R.drawable.sedy_puntik_5);
            ((ImageView) view.findViewById(R.id.down5_2)).setImageResource(R.drawable.sedy_puntik_5);
        } else if (step == 5) {
            ((ImageView) view.findViewById(R.id.up1_1)).setImageResource(R.drawable.sedy_puntik_1);
            ((ImageView) view.findViewById(R.id.up1_2)).setImageResource(R.drawable.sedy_puntik_1);
            ((ImageView) view.findViewById(R.id.up2_1)).setImageResource(R.drawable.sedy_puntik_2);
            ((ImageView) view.findViewById(R.id.up2_2)).setImageResource(R.drawable.sedy_puntik_2);
            ((ImageView) view.findViewById(R.id.up3_1)).setImageResource(R.drawable.sedy_puntik_3);
            ((ImageView) view.findViewById(R.id.up3_2)).setImageResource(R.drawable.sedy_puntik_3);
            ((ImageView) view.findViewById(R.id.up4_1)).setImageResource(R.drawable.sedy_puntik_4);
            ((ImageView) view.findViewById(R.id.up4_2)).setImageResource(R.drawable.sedy_puntik_4);
            ((ImageView) view.findViewById(R.id.up5_1)).setImageResource(R.drawable.bily_puntik_jezdic);
            ((ImageView) view.findViewById(R.id.up5_2)).setImageResource(R.drawable.bily_puntik_jezdic);

            ((ImageView) view.findViewById(R.id.down1_1)).setImageResource(R.drawable.sedy_puntik_1);
            ((ImageView) view.findViewById(R.id.down1_2)).setImageResource(R.drawable.sedy_puntik_1);
            ((ImageView) view.findViewById(R.id.down2_1)).setImageResource(R.drawable.sedy_puntik_2);
            ((ImageView) view.findViewById(R.id.down2_2)).setImageResource(R.drawable.sedy_puntik_2);
            ((ImageView) view.findViewById(R.id.down3_1)).setImageResource(R.drawable.sedy_puntik_3);
            ((ImageView) view.findViewById(R.id.down3_2)).setImageResource(R.drawable.sedy_puntik_3);
            ((ImageView) view.findViewById(R.id.down4_1)).setImageResource(R.drawable.sedy_puntik_4);
            ((ImageView) view.findViewById(R.id.down4_2)).setImageResource(R.drawable.sedy_puntik_4);
            ((ImageView) view.findViewById(R.id.down5_1)).setImageResource(R.drawable.bily_puntik_jezdic);
            ((ImageView) view.findViewById(R.id.down5_2)).setImageResource(R.drawable.bily_puntik_jezdic);
            // Reset after the last row so that the increment below yields 1 and the next frame
            // starts again at row 1, giving a five-frame cycle. Without it step would reach 6,
            // match nothing, and freeze the display on row 5 while the loop kept posting.
            step = 0;
        }
        // Trace: step 5 draws row 5, is set to 0 above, then becomes 1 here; step 2 draws row 2
        // and becomes 3.
        step++;
        // Re-queues this same instance 75 ms ahead, so one cycle of rows 1 to 5 takes about 5 × 75
        // = 375 ms plus drawing time. The delay counts from the end of each frame, so frames drift
        // later rather than keeping a fixed rate.
        holder.handler.postDelayed(this, 75);
    }
}
