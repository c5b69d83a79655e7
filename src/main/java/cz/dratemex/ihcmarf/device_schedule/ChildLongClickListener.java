/*
 * Asks for confirmation after a long press on a device or schedule row, quoting the row's visible
 * label in the message. On yes the dialog runs the matching delete runnable, which reads this
 * listener's adapter and childIndex.
 */
package cz.dratemex.ihcmarf.device_schedule;

import android.view.View;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.view.DialogHelper;

class ChildLongClickListener implements View.OnLongClickListener {
    /*
    listener pro dlouhy kliku na polozku pro zarizeni a casove plany
     */
    final ScheduleListAdapter adapter;
    final int groupIndex;
    /**
     * The row's TextView, read when pressed so the message shows the label as it is currently
     * displayed.
     */
    final TextView label;
    final int childIndex;

    ChildLongClickListener(final ScheduleListAdapter scheduleListAdapter, final int group, final TextView labelView, final int child) {
        adapter = scheduleListAdapter;
        groupIndex = group;
        label = labelView;
        childIndex = child;
    }

    @Override
    public boolean onLongClick(final View view) {
        switch (groupIndex) {
            case 0:
                DialogHelper.showConfirmDialog(adapter.activity, adapter.activity.getString(R.string.confirm_delete_device, label.getText()), null,
                        new DeleteDeviceRunnable(this));
                break;
            case 1:
                DialogHelper.showConfirmDialog(adapter.activity, adapter.activity.getString(R.string.confirm_delete_timeSchedule, label.getText()),
                        null, new DeleteScheduleRunnable(this));
                break;
        }
        // Returning true consumes the long press, so the plain click listener on the same row does
        // not also fire, even for a group index other than 0 or 1.
        return true;
    }
}
