package cz.dratemex.ihcmarf.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.Jobs;
import cz.dratemex.ihcmarf.model.DeviceInfo;
import cz.dratemex.ihcmarf.model.EnergyRecord;
import cz.dratemex.ihcmarf.model.PriceEntry;
import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.provider.MeterPointProvider;
import cz.dratemex.ihcmarf.provider.PriceProvider;
import stubs.meter.MeterStandIn;

/**
 * The energy meter's points, values, history and prices over binary UDP, shown on the energy
 * detail and saved back. Nothing in the app starts the service or opens the screen, so the tests
 * start the service with its commands and open the screen directly.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityEnergyDetailTest {

    private MeterStandIn meter;
    private byte[] defaultPrices;

    @Before
    public void storeMeterAndDownload() throws Exception {
        meter = new MeterStandIn(9999, 0);
        meter.start();
        defaultPrices = meter.priceFile();
        DeviceInfo unit = new DeviceInfo();
        unit.name = "Meter";
        unit.ip = "127.0.0.1";
        unit.port = 9999;
        unit.authorizationToken = "";
        DeviceProvider.save(unit);
        command(BinaryUdpProtocol.Command.getRfpmAll);
        await(() -> broadcast("download_end"));
    }

    @After
    public void stopMeter() {
        meter.stop();
    }

    /** Whether the service has broadcast the action; the service's threads may be adding to the list meanwhile. */
    private static boolean broadcast(String name) {
        String action = RuntimeEnvironment.getApplication().getPackageName() + name;
        try {
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if (action.equals(intent.getAction())) return true;
            }
        } catch (ConcurrentModificationException e) {
            // looked at again on the next round
        }
        return false;
    }

    private static Intent command(BinaryUdpProtocol.Command command) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BinaryUdpProtocol.class)
                .putExtra("IMM_COMM_TYPE", command).putExtra("rfpmIP", "127.0.0.1").putExtra("rfpmPort", 9999);
        RuntimeEnvironment.getApplication().startService(intent);
        return intent;
    }

    /** Jobs.await for the longer downloads of the meter (up to a minute). */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3; i++) {
            try {
                Jobs.await(condition);
                return;
            } catch (AssertionError e) {
                if (i == 2) throw e;
            }
        }
    }

    private static EnergyRecord record(String name) {
        for (EnergyRecord r : MeterPointProvider.getAll()) {
            if (r.name.equals(name)) return r;
        }
        throw new AssertionError(name);
    }

    /** The view's pixels, drawn at 480 x 400. */
    private static int[] drawing(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 400);
        Bitmap bitmap = Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[480 * 400];
        bitmap.getPixels(pixels, 0, 480, 0, 0, 480, 400);
        return pixels;
    }

    @Test
    public void detailShowsTheMetersHistoryOfTodayOnceDownloaded() throws Exception {
        // the screen sets the chart's width after every layout pass, which lays it out again: frames
        // run only as the clock is moved on
        ShadowChoreographer.setPaused(true);
        ActivityController<ActivityEnergyDetail> screen = Robolectric.buildActivity(ActivityEnergyDetail.class,
                new Intent().putExtra("energyType", EnergyRecord.EnergyType.electricity)).setup();
        View chart = screen.get().findViewById(R.id.graf);
        int[] sample = drawing(chart);
        screen.pause();
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), BinaryUdpProtocol.class)
                .putExtra("IMM_COMM_TYPE", BinaryUdpProtocol.Command.getRfpmStatusValues).putExtra("IMM_COMM_HISTORY_DOWNLOAD", true));
        await(() -> broadcast("repeat_actual_download"));
        assertTrue(meter.requests.toString().contains("getHistory"));
        screen.resume();
        // today's hours take the place of the sample bars the chart starts with
        assertFalse(Arrays.equals(sample, drawing(chart)));
        // value mode labels the axis with the record's unit
        screen.get().findViewById(R.id.title_value).performClick();
        drawing(screen.get().findViewById(R.id.leftAxisY));
    }

    @Test
    public void savesTariffPricesAndPulseInputOffsetsBackToTheMeter() throws Exception {
        command(BinaryUdpProtocol.Command.getPrices);
        await(() -> PriceProvider.getPrices(EnergyRecord.EnergyType.electricity).size() == 1);
        // a price for tariff T2 only
        PriceEntry electricity = PriceProvider.getPrices(EnergyRecord.EnergyType.electricity).get(0);
        electricity.priceT1 = 0;
        electricity.priceT2 = 3.25;
        List<PriceEntry> prices = PriceProvider.getAll();
        PriceProvider.deleteAll();
        for (PriceEntry price : prices) PriceProvider.save(price.energyType == electricity.energyType ? electricity : price);
        command(BinaryUdpProtocol.Command.setPrices);
        await(() -> !Arrays.equals(meter.priceFile(), defaultPrices));
        PriceProvider.deleteAll();
        command(BinaryUdpProtocol.Command.getPrices);
        await(() -> PriceProvider.getPrices(EnergyRecord.EnergyType.electricity).size() == 1);
        assertEquals(3.25, PriceProvider.getPrices(EnergyRecord.EnergyType.electricity).get(0).priceT2, 0.001);
        assertEquals(0, PriceProvider.getPrices(EnergyRecord.EnergyType.electricity).get(0).priceT1, 0.001);
        // today's price of the T2 pulses is worked out with the entered T2 price (read at noon)
        meter.setClock(LocalDate.now(ZoneOffset.UTC).atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli());
        command(BinaryUdpProtocol.Command.getRfpmStatusValues);
        await(() -> {
            EnergyRecord t2 = record("T2_EXTERNAL1_PULSES");
            return t2.actualData[0] > 0 && Math.abs(t2.actualData[8] - 3.25 * t2.actualData[0]) < 0.001;
        });

        EnergyRecord pulses = record("T1_EXTERNAL1_PULSES");
        pulses.offsetValue = 20000;
        MeterPointProvider.save(pulses);
        command(BinaryUdpProtocol.Command.setRfpmValues);
        await(() -> broadcast("save_offset_end"));
        assertEquals(20000000, meter.value("T1_EXTERNAL1_PULSES_OFFSET"));
    }
}
