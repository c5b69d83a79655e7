/*
 * Data callback for the secondary schedule of HeatCoolAreaActivity. It stores the received weekly
 * schedule, shows its name in the holiday schedule field and records its label as the area's
 * secondary schedule reference.
 */
package cz.dratemex.ihcmarf.heating;

import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;
import cz.dratemex.ihcmarf.model.WeeklySchedule;

class SecondScheduleCallback implements DataRequester {
    final HeatCoolAreaActivity activity;

    SecondScheduleCallback(HeatCoolAreaActivity activity) {
            this.activity = activity;
        }

        public void executeWithValue(DataType action, Object data) {
            // The cast assumes data is a WeeklySchedule.
            this.activity.secondSchedule = (WeeklySchedule)data;
            this.activity.holidayScheduleText.setText(this.activity.secondSchedule.name);
            this.activity.area.secondarySchedule = this.activity.secondSchedule.label;
        }

        public void executeWithValues(DataType action, Object... params) {
        }
    }
