/*
 * Quick checks of screens that need little setup: the history title, the e-shop link, the licence
 * screen opened from other settings, the cloud wizard's pages, links and manual, and the time
 * sync. Only the time sync test talks to a gateway, and it starts and stops its own inside try and
 * finally instead of using @Before and @After.
 */
package cz.dratemex.ihcmarf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.Jobs;
import cz.dratemex.ihcmarf.provider.RoomTable;
import stubs.gateway.GatewayStandIn;

/** History, e-shop, licence, the cloud wizard with its manuals, and the time sync. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    private static View row(ListView list, String label) {
        // Builds each row through the adapter instead of reading laid-out children, so rows off
        // screen are found too. Only rows that are themselves TextViews are matched, and a miss
        // throws.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof TextView && label.equals(((TextView) row).getText().toString())) return row;
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void historyShopItemAndLicenceOpen() {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ArrayList<View> title = new ArrayList<>();
        // Searches the whole window for views showing the title text; exactly one must match.
        history.getWindow().getDecorView().findViewsWithText(title, "History of events", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
        EshopActivity shop = Robolectric.buildActivity(EshopActivity.class).setup().get();
        GridView items = (GridView) shop.findViewById(R.id.eshopList);
        // Clicking the first e-shop item must start a VIEW intent whose data is the eshop_drivers
        // string.
        items.getChildAt(0).performClick();
        Intent link = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(shop.getString(R.string.eshop_drivers), link.getDataString());

        OtherSettingsActivity settings = Robolectric.buildActivity(OtherSettingsActivity.class).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.settingsList);
        row(list, "License").performClick();
        Intent licence = shadowOf(settings).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), licence.getComponent().getClassName());
        LicenseActivity screen = Robolectric.buildActivity(LicenseActivity.class, licence).setup().get();
        // The left control box must close the licence screen.
        screen.findViewById(R.id.controlBoxLeft).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cloudWizardPagesLinksAndManualsLeadBackToThePromo() {
        ActivityCloudWizard wizard = Robolectric.buildActivity(ActivityCloudWizard.class).setup().get();
        ShadowActivity shadow = shadowOf(wizard);
        TextView left = (TextView) wizard.findViewById(R.id.leftButtonText);
        TextView right = (TextView) wizard.findViewById(R.id.rightButtonText);
        // On the first page the left button reads exitApp; one step right turns it into back.
        assertEquals(wizard.getString(R.string.exitApp), left.getText().toString());
        wizard.findViewById(R.id.rightButton).performClick();
        assertEquals(wizard.getString(R.string.back), left.getText().toString());
        wizard.findViewById(R.id.downloadGoogleHomeApp).performClick();
        assertEquals(Uri.parse("market://details?id=com.google.android.apps.chromecast.app"),
                shadow.getNextStartedActivity().getData());
        // The manual is handed over as a PDF file for a VIEW intent, and the file it points to
        // must exist and not be empty.
        wizard.findViewById(R.id.googleHomeManual).performClick();
        Intent pdf = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertTrue(new File(pdf.getData().getPath()).length() > 0);
        // Back returns to the first page, where the left button leaves for ActivityPromo.
        wizard.onBackPressed();
        assertEquals(wizard.getString(R.string.exitApp), left.getText().toString());
        wizard.findViewById(R.id.leftButton).performClick();
        assertEquals(ActivityPromo.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Four more steps reach the last page, whose right button reads complete and also opens
        // ActivityPromo.
        for (int page = 0; page < 4; page++) wizard.findViewById(R.id.rightButton).performClick();
        assertEquals(wizard.getString(R.string.complete), right.getText().toString());
        wizard.findViewById(R.id.rightButton).performClick();
        assertEquals(ActivityPromo.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timeSyncSetsTheGatewaysClock() throws Exception {
        GatewayStandIn gateway = RoomMainActivityTest.startAndStoreGateway();
        try {
            OtherSettingsActivity settings = Robolectric.buildActivity(OtherSettingsActivity.class).setup().get();
            // Sync time is tapped before the main screen runs; the new time is expected at the
            // gateway after the second launch, once the install has stored both rooms.
            row((ListView) settings.findViewById(R.id.settingsList), "Sync time").performClick();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Robolectric.buildActivity(MainActivity.class, launch).setup();
            Jobs.await(() -> RoomTable.count() == 2);
            Robolectric.buildActivity(MainActivity.class, launch).setup();
            Jobs.await(() -> gateway.time != null);
            // The clock is set with a PUT to /api/configuration whose body starts with the time
            // key.
            assertTrue(gateway.requests.toString().contains("PUT /api/configuration {\"time\":"));
        } finally {
            // finally stops the gateway even when an assert fails.
            gateway.stop();
        }
    }
}
