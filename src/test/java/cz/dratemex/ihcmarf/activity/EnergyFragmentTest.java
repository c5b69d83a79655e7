package cz.dratemex.ihcmarf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.Jobs;
import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.detail.EnergyDetailActivity;
import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.provider.ElanTable;
import cz.dratemex.ihcmarf.provider.RoomTable;
import stubs.gateway.GatewayStandIn;

/** With energy metering on, the energy page and its detail show the gateway's energy data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnergyFragmentTest {

    private GatewayStandIn gateway;

    @Before
    public void storeMeteringGateway() throws Exception {
        gateway = Jobs.startGateway();
        Elan elan = new Elan();
        elan.name = "Home";
        elan.elanType = "rf";
        elan.ip = "127.0.0.1";
        elan.port = 80;
        ElanTable.save(elan);
        // Saved first, then marked selected, and updateSelected stores the flag.
        elan.selected = true;
        ElanTable.updateSelected(elan);
    }

    @After
    public void stopGateway() {
        gateway.stop();
        // AppPreferences lasts for the whole run, so the energy setting is reset for later tests.
        AppPreferences.INSTANCE.putBoolean(RuntimeEnvironment.getApplication().getString(R.string.energyKey), false);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Pixels of the colour in the view drawn at 480 x 400. */
    private static int pixels(View view, String colour) {
        // An exact 480 x 400 measure and layout makes the chart draw at a known size, whatever the
        // test screen is.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 400);
        Bitmap bitmap = Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < 480; x++) {
            for (int y = 0; y < 400; y++) {
                // Only exact ARGB matches count, so blended edge pixels are left out and the
                // result is a lower bound on the drawn area.
                if (bitmap.getPixel(x, y) == Color.parseColor(colour)) count++;
            }
        }
        return count;
    }

    @Test
    public void energyPageShowsDayAndWeekTotalsAndItsDetailDrawsTheSeries() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // A first MainActivity loads the gateway's data; a second one is built afterwards and
        // starts with the two rooms already stored.
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        Jobs.await(() -> RoomTable.count() == 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.fragmentPager);
        // rooms, scenes, weather, energy
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the energy page.
        pager.setCurrentItem(3);
        // Day totals: 7.3 kWh at 14.6 € is 2 € per kWh, and the week's 51.1 kWh at 102.2 € gives
        // the same rate.
        Jobs.await(() -> "7.3 kWh".equals(text(main, R.id.valueEle)));
        assertEquals("14.6 €", text(main, R.id.priceEle));
        assertEquals("17.5 €", text(main, R.id.totalCurrency));
        assertTrue(gateway.requests.contains("GET /api/energy/energy"));
        // After the switch the totals are for the week, and the detail intent below carries type
        // "week".
        main.findViewById(R.id.selectWeekend).performClick();
        Jobs.await(() -> "51.1 kWh".equals(text(main, R.id.valueEle)));
        assertEquals("102.2 €", text(main, R.id.priceEle));

        main.findViewById(R.id.overview).performClick();
        // The click only records the detail intent, so the test builds EnergyDetailActivity from
        // it by hand.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("week", next.getStringExtra("type"));
        EnergyDetailActivity detail = Robolectric.buildActivity(EnergyDetailActivity.class, next).setup().get();
        View chart = detail.findViewById(R.id.graf);
        // electricity's series in its colour
        Jobs.await(() -> chart.getVisibility() == View.VISIBLE && pixels(chart, "#F55A3C") > 0);
        // Clicking the title switches the series; idle runs the redraw before the chart is drawn
        // again and checked for #00C0F3 pixels.
        detail.findViewById(R.id.title_value).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pixels(chart, "#00C0F3") > 0);
    }
}
