/*
 * Copies the result of the RGB color dialog back into the mode row that opened it: the level's
 * channels, the swatch and the text label.
 */
package cz.dratemex.ihcmarf.device_schedule;

import android.graphics.Color;

import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;

class ColorPickedListener implements DataRequester {
    /*
    listener pro pickerDialog pro RGB model
     */
    final ColorPickerClickListener owner;

    ColorPickedListener(final ColorPickerClickListener clickListener) {
        owner = clickListener;
    }

    @Override
    public void executeWithValue(final DataType result, final Object value) {

    }

    @Override
    public void executeWithValues(final DataType journal, final Object... values) {
        if (values != null) {
            // values[0] is the chosen color as an integer string and values[1] the brightness;
            // both must be present, since only a null array is checked.
            owner.host.selectedIndex = Integer.parseInt(values[0].toString());
            owner.rect.setPaintColor(owner.host.selectedIndex);
            // Channels are split from the packed color, e.g. 0xFF102030 gives red 16, green 32,
            // blue 48.
            owner.model.red = Color.red(owner.host.selectedIndex);
            owner.model.green = Color.green(owner.host.selectedIndex);
            owner.model.blue = Color.blue(owner.host.selectedIndex);
            owner.model.value = values[1].toString();
            owner.label.setText(values[1].toString());
        }
    }
}
