/*
 * Runs a multi-page setup wizard inside a ViewFlipper, with a left and a right button whose labels
 * follow the page shown. Both buttons, the back key and four link views all route through onClick.
 * Back and next move the flipper, or open ActivityPromo with CLEAR_TOP once they pass either end.
 * The link views open store pages for two voice assistant apps, or a manual by key.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.ManualOpener;

public class ActivityCloudWizard extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the wizard pages; its displayed child index is the only page state that goNext and
     * goBack read.
     */
    private ViewFlipper wizardFlipper;
    private TextView leftButtonLabel, rightButtonLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_wizard_dialog_fragment);
        wizardFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        leftButtonLabel = (TextView) findViewById(R.id.leftButtonText);
        rightButtonLabel = (TextView) findViewById(R.id.rightButtonText);
        // Labels start in their first-page form, where the left button exits instead of going
        // back.
        leftButtonLabel.setText(R.string.exitApp);
        rightButtonLabel.setText(R.string.next);
        findViewById(R.id.leftButton).setOnClickListener(this);
        findViewById(R.id.rightButton).setOnClickListener(this);
        findViewById(R.id.downloadGoogleHomeApp).setOnClickListener(this);
        findViewById(R.id.downloadAmazonAlexaApp).setOnClickListener(this);
        findViewById(R.id.googleHomeManual).setOnClickListener(this);
        findViewById(R.id.amazonAlexaManual).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The back key acts like the left button, so on the first page it opens ActivityPromo
        // rather than finishing this activity.
        goBack();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftButton:
                goBack();
                break;
            case R.id.rightButton:
                goNext();
                break;
            case R.id.downloadGoogleHomeApp:
                openPlayStore("com.google.android.apps.chromecast.app");
                break;
            case R.id.downloadAmazonAlexaApp:
                openPlayStore("com.amazon.dee.app");
                break;
            case R.id.googleHomeManual:
                openManual("google_home");
                break;
            case R.id.amazonAlexaManual:
                openManual("amazon_alexa");
                break;
        }
    }

    private void openPlayStore(String packageName) {
        // The market: scheme is tried first; if no installed app handles it, startActivity throws
        // ActivityNotFoundException and the web URL with the same id is opened instead.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Play Store app is missing, fall back to the web store
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private void openManual(String key) {
        ManualOpener.INSTANCE.openManual(key, this, this);
    }

    private void goNext() {
        // Index 4 is treated as the final page: before it the flipper advances, and on it the
        // right button leaves for ActivityPromo.
        if (wizardFlipper.getDisplayedChild() < 4) {
            wizardFlipper.showNext();
        } else {
            startActivity(new Intent(this, ActivityPromo.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        // Labels are reset after every step; for example, moving from index 3 to 4 sets back/next
        // and then swaps the right label to complete.
        leftButtonLabel.setText(R.string.back);
        rightButtonLabel.setText(R.string.next);
        if (wizardFlipper.getDisplayedChild() == 4) {
            rightButtonLabel.setText(R.string.complete);
        }
    }

    private void goBack() {
        // At index 0 there is no previous page, so going back leaves the wizard for ActivityPromo.
        if (wizardFlipper.getDisplayedChild() == 0) {
            startActivity(new Intent(this, ActivityPromo.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            wizardFlipper.showPrevious();
            // Labels fall back to the first-page pair and switch to back/next only if the new
            // index is above 0, so stepping from 1 to 0 shows exit/next.
            leftButtonLabel.setText(R.string.exitApp);
            rightButtonLabel.setText(R.string.next);
            if (wizardFlipper.getDisplayedChild() > 0) {
                leftButtonLabel.setText(R.string.back);
                rightButtonLabel.setText(R.string.next);
            }
        }
    }

}
