/*
 * Repeat step for a held picker button. While the picker is pressed, it adjusts the temperature
 * for the held view and reposts the picker's hold runnable after 200 ms, so the value keeps
 * stepping.
 */
package cz.dratemex.ihcmarf.heating;

class PickerRepeatRunnable implements Runnable {
    final HeatTempPicker picker;

    PickerRepeatRunnable(HeatTempPicker picker) {
            this.picker = picker;
        }

        public void run() {
            if(this.picker.pressed) {
                this.picker.adjustTemperature(this.picker.pressedViewId);
                this.picker.handler.postDelayed(this.picker.holdRunnable, 200L);
            }

        }
    }
