/*
 * Writes a value chosen in a dialog back into the mode row that opened it, as text on the row's
 * label and as the mode's value string.
 */
package cz.dratemex.ihcmarf.device_schedule;

import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;

class DeviceValueListener implements DataRequester {
    /*
    *listener pro nastaveni zvolene hodnoty rezimu
    */
    final ModeClickListener owner;

    DeviceValueListener(final ModeClickListener clickListener) {
        owner = clickListener;
    }

    @Override
    public void executeWithValue(final DataType result, final Object value) {
        // A null value leaves both the label and the mode unchanged.
        if (value != null) {
            owner.minLabel.setText(value.toString());
            owner.mode.value = value.toString();
        }
    }

    @Override
    public void executeWithValues(final DataType journal, final Object... values) {

    }
}
