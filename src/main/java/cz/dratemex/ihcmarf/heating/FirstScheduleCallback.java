/*
 * Data callback that receives the primary weekly schedule for HeatCoolAreaActivity. It stores the
 * schedule on the activity, shows its name in the schedule field and records its label as the
 * area's schedule reference.
 */
package cz.dratemex.ihcmarf.heating;

import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;
import cz.dratemex.ihcmarf.model.WeeklySchedule;

class FirstScheduleCallback implements DataRequester {
    final HeatCoolAreaActivity activity;

    FirstScheduleCallback(HeatCoolAreaActivity activity) {
            this.activity = activity;
        }

        public void executeWithValue(DataType action, Object data) {
            // The cast assumes data is a WeeklySchedule; any other object throws
            // ClassCastException.
            this.activity.schedule = (WeeklySchedule)data;
            this.activity.scheduleText.setText(this.activity.schedule.name);
            this.activity.area.schedule = this.activity.schedule.label;
        }

        public void executeWithValues(DataType action, Object... params) {
        }
    }
