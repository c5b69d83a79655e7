/*
 * Opens the heating settings screen by walking the real menus from the launcher, and checks its
 * three expandable groups: schedules (0), heat/cool areas (1) and heat sources (2). A gateway is
 * started before each test and stopped after; the delete test reads its request log. open, next
 * and children are public and are reused by the other heating tests. Those helpers depend on the
 * queue of started activities, which every next() call consumes.
 */
package cz.dratemex.ihcmarf.heating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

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
import cz.dratemex.ihcmarf.activity.SettingsActivity2;
import cz.dratemex.ihcmarf.config.ConfigActivity;
import cz.dratemex.ihcmarf.provider.HeatSourceTable;
import cz.dratemex.ihcmarf.provider.RoomTable;
import cz.dratemex.ihcmarf.provider.TempScheduleTable;
import stubs.gateway.GatewayStandIn;

/** The heating settings list: schedules, heat/cool areas and heat sources; add, open, delete. */
@RunWith(RobolectricTestRunner.class)
public class HeatSettingActivityTest {

    private GatewayStandIn gateway;

    @Before
    public void storeGateway() throws Exception {
        gateway = RoomMainActivityTest.startAndStoreGateway();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /** Starts the program, waits for the install, then settings -> configuration -> heating. */
    public static HeatSettingActivity open() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The first launch starts the install. Once RoomTable holds the two installed rooms, a
        // second MainActivity is built from the same intent and used for the navigation.
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        Jobs.await(() -> RoomTable.count() == 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        main.findViewById(R.id.sideMenuBtn).performClick();
        main.findViewById(R.id.settingsBtn).performClick();
        SettingsActivity2 settings = next(main, SettingsActivity2.class);
        ListView items = (ListView) settings.findViewById(R.id.settingsList);
        // Settings position 4 is the configuration entry. No view is passed, and position and id
        // are both 4.
        items.performItemClick(null, 4, 4);
        ConfigActivity config = next(settings, ConfigActivity.class);
        ListView configItems = (ListView) config.findViewById(R.id.settingsList);
        configItems.performItemClick(null, 0, 0);
        HeatSettingActivity heat = next(config, HeatSettingActivity.class);
        // the main screen's own starts, queued meanwhile
        while (shadowOf(heat).getNextStartedActivity() != null) ;
        return heat;
    }

    /** Builds the screen the activity started last, which must be of the type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes an intent off the queue of started activities. If nothing was started, the null
        // makes getComponent throw before the type check.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are ready when it is returned.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The labels the expanded group shows. */
    public static List<String> children(HeatSettingActivity heat, int group) throws Exception {
        ExpandableListView list = heat.listView;
        if (!list.isGroupExpanded(group)) list.expandGroup(group);
        // The wait needs at least one child, so this helper cannot be used to show that a group is
        // empty.
        Jobs.await(() -> heat.adapter.getChildrenCount(group) > 0);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < heat.adapter.getChildrenCount(group); i++) {
            // Rows are built from the adapter rather than read from laid-out views, and each label
            // comes from its deviceText view.
            View row = heat.adapter.getChildView(group, i, false, null, list);
            labels.add(((TextView) row.findViewById(R.id.deviceText)).getText().toString());
        }
        return labels;
    }

    @Test
    public void listsSchedulesAreasAndSources() throws Exception {
        HeatSettingActivity heat = open();
        // Each group holds the single item from the install: the schedule "Week", the area "Living
        // heating" and the source "Boiler".
        assertEquals("[Week]", children(heat, 0).toString());
        assertEquals("[Living heating]", children(heat, 1).toString());
        assertEquals("[Boiler]", children(heat, 2).toString());
    }

    /** The child row at the position of the expanded group, as the list shows it. */
    private static TextView row(HeatSettingActivity heat, int group, int child) throws Exception {
        children(heat, group);
        View row = heat.adapter.getChildView(group, child, false, null, heat.listView);
        return (TextView) row.findViewById(R.id.deviceText);
    }

    @Test
    public void addAndTapOpenTheEditorOfTheExpandedGroup() throws Exception {
        HeatSettingActivity heat = open();
        heat.findViewById(R.id.add).performClick();
        // With no group expanded, add starts no editor.
        assertNull(shadowOf(heat).getNextStartedActivity());
        Class<?>[] editors = {TempScheduleActivity.class, HeatCoolAreaActivity.class, HeatSourceActivity.class};
        String[] extras = {"scheduleId", "areaId", "sourceId"};
        String[] ids = {"301", "109", "501"};
        for (int group = 0; group < 3; group++) {
            // row() expands one more group on each pass and never collapses the earlier ones. add
            // is expected to open the editor of the group just expanded.
            row(heat, group, 0).performClick();
            Intent opened = shadowOf(heat).getNextStartedActivity();
            assertEquals(editors[group].getName(), opened.getComponent().getClassName());
            // A tapped row passes its id under the group's extra key, for example "areaId" set to
            // 109. An add passes no extras at all.
            assertEquals(ids[group], opened.getStringExtra(extras[group]));
            heat.findViewById(R.id.add).performClick();
            Intent added = shadowOf(heat).getNextStartedActivity();
            assertEquals(editors[group].getName(), added.getComponent().getClassName());
            assertNull(added.getExtras());
        }
    }

    @Test
    public void longPressDeletesAtTheGatewayAndHere() throws Exception {
        HeatSettingActivity heat = open();
        String[] paths = {"/api/temperature/schedules/301", "/api/devices/109", "/api/temperature/sources/501"};
        for (int group = 0; group < 3; group++) {
            // A long press asks for confirmation, and the positive button sends the DELETE for
            // that group's item.
            row(heat, group, 0).performLongClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            String delete = "DELETE " + paths[group];
            Jobs.await(() -> gateway.requests.toString().contains(delete));
        }
        // Each table held one row from the install, so both must end up empty once the gateway's
        // deletions have been applied.
        Jobs.await(() -> TempScheduleTable.getAll().isEmpty() && HeatSourceTable.getAll().isEmpty());
    }
}
