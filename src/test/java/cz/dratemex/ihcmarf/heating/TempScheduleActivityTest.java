/*
 * Builds a weekly temperature schedule in two screens, the mode settings and then the week, and
 * checks the body posted to the gateway. The gateway is started before the test and stopped after
 * it. dialog() finds a dialog fragment by its tag, press() taps picker arrows, and refused()
 * checks that "next" stays on the first screen. Each dialog step idles the main looper first, so
 * fragments and dialogs exist before they are looked up.
 */
package cz.dratemex.ihcmarf.heating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.Jobs;
import cz.dratemex.ihcmarf.activity.RoomMainActivityTest;
import stubs.gateway.GatewayStandIn;

/** A new weekly temperature schedule: name, gateway, hysteresis, modes, then the week, saved. */
@RunWith(RobolectricTestRunner.class)
public class TempScheduleActivityTest {

    private GatewayStandIn gateway;

    @Before
    public void storeGateway() throws Exception {
        gateway = RoomMainActivityTest.startAndStoreGateway();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /** The dialog of the fragment the activity shows under the tag. */
    static View dialog(FragmentActivity screen, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment shown = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        // The decor view of the dialog is returned, so callers can find the dialog's own views by
        // id.
        return shown.getDialog().getWindow().getDecorView();
    }

    /** A short press on a picker arrow. */
    public static void press(View arrow, int times) {
        for (int i = 0; i < times; i++) {
            // A down and an up at the same moment and point count as one tap, so each pass moves
            // the picker one step. The looper is idled once, after all the passes.
            long now = SystemClock.uptimeMillis();
            arrow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            arrow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "next" shows the refusal and stays on the screen. */
    private static void refused(TempScheduleActivity first, int refusal) {
        first.findViewById(R.id.next).performClick();
        assertTrue(ShadowToast.showedToast(first.getString(refusal)));
        // Nothing started means "next" did not go on to the week screen.
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void newScheduleWithItsModesAndWeekIsSavedAtTheGateway() throws Exception {
        HeatSettingActivity heat = HeatSettingActivityTest.open();
        heat.listView.expandGroup(0);
        heat.findViewById(R.id.add).performClick();
        TempScheduleActivity first = HeatSettingActivityTest.next(heat, TempScheduleActivity.class);
        // The refusals come in this order: empty name, then "week", which matches "Week" when case
        // is ignored, then no gateway, then no hysteresis.
        refused(first, R.string.nameError);
        EditText name = (EditText) first.findViewById(R.id.name);
        name.setText("week");
        refused(first, R.string.nameExist);
        name.setText("Night");
        refused(first, R.string.selectElan);
        first.findViewById(R.id.elan).performClick();
        dialog(first, "picker");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        refused(first, R.string.temp_schedule_error_hysteresis);
        first.findViewById(R.id.hysteresis).performClick();
        AlertDialog hysteresis = (AlertDialog) ShadowDialog.getLatestDialog();
        // One press on the decimal arrow gives the hysteresis asserted below, 1.0.
        press(hysteresis.findViewById(R.id.pickerTempDecTop), 1);
        hysteresis.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // mode 1 from 17 up to 18
        first.adapter.getChildView(0, 0, false, null, null).findViewById(R.id.mode_min).performClick();
        AlertDialog mode = (AlertDialog) ShadowDialog.getLatestDialog();
        press(mode.findViewById(R.id.pickerTempTop), 1);
        mode.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        first.findViewById(R.id.next).performClick();

        HeatScheduleTimeActivity week = HeatSettingActivityTest.next(first, HeatScheduleTimeActivity.class);
        week.findViewById(R.id.add).performClick();
        View slot = dialog(week, "timeScheduleDialog");
        slot.findViewById(R.id.selectDay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Day item 0 is Monday, which is the array checked at the end.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        slot.findViewById(R.id.selectFrom).performClick();
        View from = dialog(week, "fromPicker");
        // Six presses on the hour arrow give 6:00 and eight give 8:00, matching the durations
        // below: 360 minutes before the slot and 120 minutes inside it.
        press(from.findViewById(R.id.pickerHourTop), 6);
        from.findViewById(R.id.save).performClick();
        slot.findViewById(R.id.selectTo).performClick();
        View to = dialog(week, "toPicker");
        press(to.findViewById(R.id.pickerHourTop), 8);
        to.findViewById(R.id.save).performClick();
        // the mode list of the dialog: mode 3
        HeatScheduleEditDialog edit = (HeatScheduleEditDialog) week.getSupportFragmentManager().findFragmentByTag("timeScheduleDialog");
        // Child 2 of the dialog's mode list is mode 3, the mode of the new slot.
        edit.adapter.getChildView(0, 2, false, null, null).findViewById(R.id.selectMode).performClick();
        slot.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        week.findViewById(R.id.save).performClick();

        Jobs.await(() -> gateway.requests.toString().contains("POST /api/temperature/schedules"));
        String sent = gateway.requests.stream().filter(r -> r.startsWith("POST /api/temperature/schedules")).findFirst().get();
        // The body is read from the first '{', so the prefix and its spacing do not matter.
        JSONObject body = new JSONObject(sent.substring(sent.indexOf('{')));
        assertEquals("Night", body.getString("label"));
        assertEquals(1.0, body.getDouble("hysteresis"), 0.01);
        assertEquals(18, body.getJSONObject("modes").getJSONObject("1").getDouble("min"), 0.01);
        // The slot splits Monday into 360 + 120 + 960 = 1440 minutes. The time before and after
        // the slot is filled with mode 1.
        assertEquals("[{\"duration\":360,\"mode\":1},{\"duration\":120,\"mode\":3},{\"duration\":960,\"mode\":1}]",
                body.getJSONObject("schedule").getJSONArray("monday").toString());
    }
}
