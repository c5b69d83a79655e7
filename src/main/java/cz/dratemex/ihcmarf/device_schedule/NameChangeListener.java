/*
 * Takes a single text value and puts it in the owner's elanField, then copies the field's text
 * into schedule.comment. A null value is ignored, as is the multi-value callback. The value must
 * be a String.
 */
package cz.dratemex.ihcmarf.device_schedule;

import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;

class NameChangeListener implements
        DataRequester {
    final DeviceScheduleFragment owner;

    NameChangeListener(DeviceScheduleFragment owner) {
        this.owner=owner;
    }

    @Override
    public void executeWithValue(DataType data, Object value) {
        if (value != null) {
            this.owner.elanField
                    .setText((String) value);
            this.owner.schedule.comment = this.owner.elanField
                    .getText().toString();
        }
    }

    @Override
    public void executeWithValues(DataType data, Object... value) {

    }
}
