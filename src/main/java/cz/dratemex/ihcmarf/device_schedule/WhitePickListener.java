/*
 * Receives the white dialog's result. value[0] is the white level, which colorFor turns into the
 * colour stored in selectedIndex and painted on the swatch; for example, 20 gives the 16 to 24
 * band. value[1] is stored in the mode and shown in its label.
 */
package cz.dratemex.ihcmarf.device_schedule;

import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;

class WhitePickListener implements DataRequester {
    final ModeClickListener parent;

    WhitePickListener(ModeClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void executeWithValue(DataType data, Object value) {

    }

    @Override
    public void executeWithValues(DataType data, Object... value) {
        if (value != null) {
            parent.mode.white = Integer.parseInt(value[0]
                    .toString());
            parent.adapter.selectedIndex = parent.adapter.colorFor(parent.mode.white);
            parent.swatch.setPaintColor(parent.adapter.selectedIndex);
            parent.mode.value = value[1].toString();
            parent.minLabel.setText(value[1].toString());
        }
    }
}
