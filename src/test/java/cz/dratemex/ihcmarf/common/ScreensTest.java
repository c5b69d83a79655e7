/*
 * Launches every activity in the application's manifest under Robolectric with a bare ACTION_MAIN
 * intent, skipping the names in NEED_EXTRAS. Each failure is recorded as its class name plus the
 * thrown exception, so one run reports every broken screen instead of stopping at the first.
 */
package cz.dratemex.ihcmarf.common;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every screen of the manifest opens with the resources it uses. The screens that need their
 * caller's extras are opened that way by the job tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Entries are simple class names compared with the part of the manifest name after the last
     * dot, so an entry skips a screen of that name in any package.
     */
    private static final List<String> NEED_EXTRAS = Arrays.asList("RoomMainActivity", "PairActivity",
            "IrControllerActivity", "ActivityActionDevices", "CameraViewActivity", "EnergyDetailActivity",
            // lays its chart out again after every layout pass; its job test runs frames by the clock
            "ActivityEnergyDetail");

    @Test
    public void everyScreenOfTheManifestOpens() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        ActivityInfo[] screens = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo screen : screens) {
            if (NEED_EXTRAS.contains(screen.name.substring(screen.name.lastIndexOf('.') + 1))) continue;
            try {
                Class<? extends Activity> type = Class.forName(screen.name).asSubclass(Activity.class);
                Robolectric.buildActivity(type, new Intent(Intent.ACTION_MAIN)).setup();
            } catch (Exception | Error e) {
                failed.add(screen.name + ": " + e);
            }
        }
        // The failure list is the assertion message, so a failing run prints every screen that did
        // not open.
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
