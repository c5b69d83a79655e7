/*
 * Opens a picker for one output level when its swatch is tapped: a full color dialog for RGB
 * outputs and a white dialog otherwise. Each dialog gets a listener holding this object. That
 * listener writes the chosen values back into model, rect and label, and into the host adapter's
 * selectedIndex.
 */
package cz.dratemex.ihcmarf.device_schedule;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cz.dratemex.ihcmarf.model.OutputLevel;
import cz.dratemex.ihcmarf.model.OutputType;
import cz.dratemex.ihcmarf.view.ColorPickerDialogFragment;
import cz.dratemex.ihcmarf.view.RoundRect;
import cz.dratemex.ihcmarf.view.WhiteDialogFragment;

class ColorPickerClickListener implements View.OnClickListener {
    final ModeAdapter host;
    final OutputLevel model;
    final RoundRect rect;
    final TextView label;

    ColorPickerClickListener(final ModeAdapter modeAdapter, final OutputLevel outputlevel, final RoundRect roundRect, final TextView textView) {
        host = modeAdapter;
        model = outputlevel;
        rect = roundRect;
        label = textView;
    }

    @Override
    public void onClick(final View view) {
        ColorPickerDialogFragment pickerFragment;
        WhiteDialogFragment whiteFragment;
        if (host.owner.deviceGroup == OutputType.rgb) {
            // Alpha is forced to 255 so the dialog starts from an opaque color; model.value must
            // parse as an integer, or Integer.parseInt throws NumberFormatException before the
            // dialog opens.
            pickerFragment = ColorPickerDialogFragment.newInstance(Color.argb(255, model.red, model.green, model.blue), Integer.parseInt(model.value));
            pickerFragment.setColorListener(new ColorPickedListener(this));
            pickerFragment.show(host.owner.getFragmentManager(), "pickerColor");
        } else {
            // Every device group other than rgb takes this branch, not only white.
            whiteFragment = WhiteDialogFragment.newInstance(model.white, Integer.parseInt(model.value));
            whiteFragment.setDismissListener(new WhitePickedListener(this));
            whiteFragment.show(host.owner.getFragmentManager(), "whitePicker");
        }
    }
}
