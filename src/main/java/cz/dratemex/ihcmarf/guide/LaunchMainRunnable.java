package cz.dratemex.ihcmarf.guide;

import android.content.Intent;

import cz.dratemex.ihcmarf.activity.MainActivity;

/**
 * Posted by returnToMainDelayed. It starts MainActivity from the guide once the delay ends.
 */
class LaunchMainRunnable implements Runnable {

    /**
     * Creates the runnable.
     * @param guide the guide activity that starts the main activity
     */
    LaunchMainRunnable(GuideActivity guide) {
        this.guide=guide;
    }

    private final GuideActivity guide;

    @Override
    public void run() {
        guide.startActivity(new Intent(guide, MainActivity.class));
    }
}
