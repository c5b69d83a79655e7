/*
 * Copies the result of the white dialog back into the mode row that opened it.
 */
package cz.dratemex.ihcmarf.device_schedule;

import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;

class WhitePickedListener implements DataRequester {
    /*
    listener pro pickerDialog pro white model
     */
    final ColorPickerClickListener owner;

    WhitePickedListener(final ColorPickerClickListener clickListener) {
        owner = clickListener;
    }

    @Override
    public void executeWithValue(final DataType result, final Object value) {

    }

    @Override
    public void executeWithValues(final DataType journal, final Object... values) {
        if (values != null) {
            // values[0] is the white setting as an integer string and values[1] the brightness;
            // only a null array is checked.
            owner.model.white = Integer.parseInt(values[0].toString());
            // The host converts the white setting into a display color, which is stored in
            // selectedIndex and painted on the swatch.
            owner.host.selectedIndex = owner.host.colorFor(owner.model.white);
            owner.rect.setPaintColor(owner.host.selectedIndex);
            owner.model.value = values[1].toString();
            owner.label.setText(values[1].toString());
        }
    }
}
