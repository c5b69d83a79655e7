/*
 * Opens the detail screen for a tapped row of the device and schedule list. ScheduleListAdapter
 * creates one instance per bound row, fixing the group and child position at bind time. On click
 * it reads the item from the adapter's lists and swaps a fragment into R.id.content on the
 * adapter's activity, with a back-stack entry. It then hides the layoutToHide panel so the
 * fragment has the screen.
 */
package cz.dratemex.ihcmarf.device_schedule;

import android.view.View;
import android.widget.LinearLayout;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.activity.DeviceAddFragment;
import cz.dratemex.ihcmarf.model.Device;
import cz.dratemex.ihcmarf.model.OutputProfile;

class ChildClickListener implements View.OnClickListener {
    /*
    listener pra kliknuti na polozku pro zarizeni a casove plany
     */
    final ScheduleListAdapter adapter;
    /**
     * 0 selects the devices list and 1 the schedules list; any other value makes onClick begin a
     * transaction and commit nothing.
     */
    final int groupIndex;
    final int childIndex;

    ChildClickListener(final ScheduleListAdapter scheduleListAdapter, final int group, final int child) {
        adapter = scheduleListAdapter;
        groupIndex = group;
        childIndex = child;
    }

    @Override
    public void onClick(final View view) {
        DeviceAddFragment fragment;
        android.support.v4.app.FragmentTransaction ft = adapter.activity.getSupportFragmentManager().beginTransaction();
        switch (groupIndex) {
            case 0:
                /*
                kliknuta polozka zarizeni - otevre zalozku tohoto zarizeni
                */
                fragment = DeviceAddFragment.newInstance(((Device) adapter.devices.get(childIndex)));
                ft.replace(R.id.content, fragment, "add");
                // The back-stack entry lets the back key return to the list; this class does not
                // restore the panel it hides below.
                ft.addToBackStack("addDevice");
                ft.commit();
                ((LinearLayout) adapter.activity.findViewById(R.id.layoutToHide)).setVisibility(View.GONE);
                break;
            case 1:
                /*
               kliknuta polozka casoveho planu - otevre zalozku tohoto planu
                */
                DeviceScheduleFragment scheduleFragment = DeviceScheduleFragment.newInstance(((OutputProfile) adapter.schedules.get(childIndex)).alias);
                ft.replace(R.id.content, scheduleFragment);
                ft.addToBackStack("addSchedule");
                ft.commit();
                ((LinearLayout) adapter.activity.findViewById(R.id.layoutToHide)).setVisibility(View.GONE);
                break;
        }
    }
}
