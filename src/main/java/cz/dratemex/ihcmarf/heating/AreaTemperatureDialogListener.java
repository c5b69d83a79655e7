/*
 * Applies the value chosen in a HeatTempPicker dialog to the activity's area and shows it in a
 * label; the area's temperature sensor type decides whether maxTemp or temperatureOffset is
 * written.
 */
package cz.dratemex.ihcmarf.heating;

import android.content.DialogInterface;
import android.widget.TextView;

import cz.dratemex.ihcmarf.model.ChannelType;

class AreaTemperatureDialogListener implements DialogInterface.OnClickListener {
    final HeatCoolAreaActivity activity;
    final HeatTempPicker picker;
    /**
     * The text view that shows the applied value; each click overwrites it.
     */
    final TextView label;

    AreaTemperatureDialogListener(HeatCoolAreaActivity activity, HeatTempPicker picker, TextView label) {
            this.activity = activity;
            this.picker = picker;
            this.label = label;
        }

        /**
         * For a combi sensor the picker value is the maximum temperature, otherwise it is the
         * offset. The label uses one decimal in the default locale, e.g. 21.25 shows as 21.3.
         */
        public void onClick(DialogInterface dialog, int which) {
            // Checked on every click, so area.temperatureSensor and its version must be set by
            // then; which is not read, so any button routed here applies the value.
            if(this.activity.area.temperatureSensor.version.type == ChannelType.combi) {
                this.activity.area.maxTemp = this.picker.getTemperature();
                this.label.setText(String.format("%.1f", new Object[]{Double.valueOf(this.activity.area.maxTemp)}));
            } else {
                this.activity.area.temperatureOffset = this.picker.getTemperature();
                this.label.setText(String.format("%.1f", new Object[]{Double.valueOf(this.activity.area.temperatureOffset)}));
            }

        }
    }
