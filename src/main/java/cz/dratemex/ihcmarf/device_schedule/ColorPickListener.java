/*
 * Receives the RGB colour picker's result for one mode. value[0] is a colour int as text and
 * value[1] is the value text, and both are written into the mode, its swatch and its label.
 */
package cz.dratemex.ihcmarf.device_schedule;

import android.graphics.Color;

import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;

class ColorPickListener implements
        DataRequester {
    final ModeClickListener parent;

    ColorPickListener(ModeClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void executeWithValue(DataType data, Object value) {
    }

    @Override
    public void executeWithValues(DataType data, Object... value) {
        if (value != null) {
            // The parsed colour goes into the adapter's selectedIndex and is split into
            // components. For example, "-16727821" (0xFF00C0F3) gives red 0, green 192 and blue
            // 243; alpha is not kept in the mode.
            parent.adapter.selectedIndex = Integer.parseInt(value[0]
                    .toString());
            parent.swatch.setPaintColor(parent.adapter.selectedIndex);
            parent.mode.red = Color.red(parent.adapter.selectedIndex);
            parent.mode.green = Color.green(parent.adapter.selectedIndex);
            parent.mode.blue = Color.blue(parent.adapter.selectedIndex);
            // value[1] is both stored in the mode and shown in the row's label.
            parent.mode.value = value[1].toString();
            parent.minLabel.setText(value[1].toString());
        }
    }

}
