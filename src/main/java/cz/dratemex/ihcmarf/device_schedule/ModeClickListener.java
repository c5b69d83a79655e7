/*
 * Opens a picker dialog for a mode row when its value label is tapped; the device group decides
 * which dialog. rgb gets a colour picker seeded with the mode's ARGB and value, white gets a white
 * dialog with its white level and value, and other groups get a brightness dialog. Each dialog
 * receives a listener holding this object, which writes the result back to the mode, swatch and
 * label. mode.value must parse as an int, or the dialog is never shown.
 */
package cz.dratemex.ihcmarf.device_schedule;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cz.dratemex.ihcmarf.model.OutputLevel;
import cz.dratemex.ihcmarf.model.OutputType;
import cz.dratemex.ihcmarf.view.BrightnessDialogFragment;
import cz.dratemex.ihcmarf.view.ColorPickerDialogFragment;
import cz.dratemex.ihcmarf.view.RoundRect;
import cz.dratemex.ihcmarf.view.WhiteDialogFragment;

class ModeClickListener implements View.OnClickListener {
    final ModeAdapter adapter;
    final OutputLevel mode;
    final RoundRect swatch;
    final TextView minLabel;

    ModeClickListener(ModeAdapter adapter, OutputLevel mode, RoundRect color, TextView min) {
        this.adapter=adapter;
        this.mode=mode;
        this.swatch=color;
        this.minLabel=min;
    }

    @Override
    public void onClick(View v) {
        if (adapter.owner.deviceGroup == OutputType.rgb) {
            ColorPickerDialogFragment cp = ColorPickerDialogFragment
                    .newInstance(Color
                                    .argb(255, mode.red,
                                            mode.green, mode.blue),
                            Integer.parseInt(mode.value));
            cp.setColorListener(new ColorPickListener(this));
            cp.show(adapter.owner.getFragmentManager(), "pickerColor");
        } else if (adapter.owner.deviceGroup == OutputType.white) {

            WhiteDialogFragment cp = WhiteDialogFragment
                    .newInstance(mode.white, Integer.parseInt(mode.value));
            cp.setDismissListener(new WhitePickListener(this));
            cp.show(adapter.owner.getFragmentManager(), "whitePicker");

        } else {
            BrightnessDialogFragment cp = BrightnessDialogFragment
                    .newInstance(Integer.parseInt(mode.value));
            cp.setListener(new DeviceValueListener(this));
            cp.show(adapter.owner.getFragmentManager(), "pickerBrightness");
        }
    }
}
