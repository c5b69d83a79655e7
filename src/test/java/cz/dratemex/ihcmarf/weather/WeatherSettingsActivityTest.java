package cz.dratemex.ihcmarf.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.Jobs;
import cz.dratemex.ihcmarf.activity.MainActivity;
import cz.dratemex.ihcmarf.activity.RoomMainActivityTest;
import cz.dratemex.ihcmarf.config.ConfigActivity;
import cz.dratemex.ihcmarf.device_schedule.DeviceSettingsActivityTest;
import cz.dratemex.ihcmarf.provider.RoomTable;
import stubs.gateway.GatewayStandIn;

/** The weather page shows the gateway's weather; settings 4 > Weather changes its source. */
@RunWith(RobolectricTestRunner.class)
public class WeatherSettingsActivityTest {

    private GatewayStandIn gateway;

    @Before
    public void storeGateway() throws Exception {
        gateway = RoomMainActivityTest.startAndStoreGateway();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /** The temperature the weather page of a newly started main screen shows once it has polled. */
    private static TextView weatherPageTemperature() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ((ViewPager) main.findViewById(R.id.fragmentPager)).setCurrentItem(2);
        // the page polls the gateway 10 s after it shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return (TextView) main.findViewById(R.id.temp);
    }

    private static WeatherSettingsActivity open() throws Exception {
        // The item is expected to open a ConfigActivity; any other screen fails this cast.
        ConfigActivity config = (ConfigActivity) DeviceSettingsActivityTest.openSettingsItem(4);
        ListView items = (ListView) config.findViewById(R.id.settingsList);
        // Row 1 is the second entry. Robolectric only records the intent it starts, so the intent
        // is read from the shadow and the weather screen is built from it.
        items.performItemClick(items.getChildAt(1), 1, 1);
        Intent next = shadowOf(config).getNextStartedActivity();
        return Robolectric.buildActivity(WeatherSettingsActivity.class, next).setup().get();
    }

    /** Taps the group's header and returns its opened child form. */
    private static View expand(WeatherSettingsActivity screen, int group) {
        ExpandableListView list = screen.expandableList;
        // Group and flat list positions differ once groups above are expanded. For group 0 the
        // header's flat position is always 0.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(list.getChildAt(flat), flat, list.getItemIdAtPosition(flat));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does no real layout pass, so the list is measured and laid out at 480 by
        // 4000 pixels. The opened child only gets a row view once that is done.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Because the layout starts at flat position 0, getChildAt's index matches the flat
        // position. For group 0 the child sits at 1.
        return list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)));
    }

    /** Opens the gateway picker of the form and picks the stored gateway. */
    private static void pickGateway(View form) {
        // The picker dialog is shown through posted work, so the looper is idled before the latest
        // dialog is read.
        form.findViewById(R.id.selectElan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A different first entry fails the test before anything is picked.
        assertEquals("127.0.0.1:80", dialog.getListView().getAdapter().getItem(0));
        shadowOf(dialog).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void weatherPageShowsTheGatewaysReading() throws Exception {
        Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // The weather page is opened only after the launch has stored both rooms.
        Jobs.await(() -> RoomTable.count() == 2);
        TextView temp = weatherPageTemperature();
        Jobs.await(() -> "21.5°".equals(temp.getText().toString()));
        // requests holds the full target, so a query string on this call would fail the check.
        assertTrue(gateway.requests.contains("GET /api/weather"));
    }

    /** The temperature on the main screen's weather page, swiped to now. */
    private static String temperatureOnWeatherPage(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.fragmentPager)).setCurrentItem(2);
        // The page is read as it stands. The await in the test repeats the read until the reload
        // has settled.
        shadowOf(Looper.getMainLooper()).idle();
        TextView temp = (TextView) main.findViewById(R.id.temp);
        // While the rebuilt pager has no weather view yet, this returns "", so the await keeps
        // polling instead of failing on null.
        return temp == null ? "" : temp.getText().toString();
    }

    @Test
    public void choosingOpenWeatherChangesTheGatewaysSourceAndTheWeatherPage() throws Exception {
        WeatherSettingsActivity screen = open();
        View form = expand(screen, 0);
        pickGateway(form);
        ((EditText) form.findViewById(R.id.latitude)).setText("50.1");
        ((EditText) form.findViewById(R.id.longtitude)).setText("14.4");
        form.findViewById(R.id.save).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // 290.15 K. The gateway announces the change; the reload that follows rebuilds the main
        // screen's pages and turns to the rooms page, so the weather page is swiped to anew each time
        Jobs.await(() -> "17.0°".equals(temperatureOnWeatherPage(main)));
        // indexOf gives -1 for a request that never came. The check therefore needs the DELETE
        // present and the POST after it.
        int delete = gateway.requests.indexOf("DELETE /api/weather");
        // The body is matched as exact text, so the key order and number format of the app's JSON
        // both matter.
        assertTrue(delete >= 0 && delete < gateway.requests.indexOf(
                "POST /api/weather {\"coordinates\":{\"lat\":50.1,\"lon\":14.4}}"));
    }
}
