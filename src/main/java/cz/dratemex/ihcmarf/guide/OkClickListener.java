package cz.dratemex.ihcmarf.guide;

import android.content.DialogInterface;

/**
 * Positive-button listener for GuideActivity.showMessage. The dialog closes on the button itself,
 * so no action is taken.
 */
class OkClickListener implements DialogInterface.OnClickListener {

    /**
     * Creates the listener.
     * @param guide the guide activity showing the dialog
     */
    OkClickListener(GuideActivity guide) {
        this.guide=guide;
    }
    private final GuideActivity guide;

    /**
     * Does nothing; the dialog closes by itself.
     * @param dialog
     *               The dialog that received the click.
     * @param which
     *               The button that was clicked.
     **/
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
