/*
 * Receives hours, minutes and seconds from the number picker and stores the total seconds, snapped
 * down to the item's step, as a String in the item tagged on the picker.
 */
package cz.dratemex.ihcmarf.scenes;

import cz.dratemex.ihcmarf.view.NumberPicker;
import cz.dratemex.ihcmarf.view.TimeSetListener;

class TimeChangeListener implements TimeSetListener {
    final SceneActionAdapter adapter;
    final NumberPicker numberPicker;

    TimeChangeListener(SceneActionAdapter adapter, NumberPicker numberPicker)
    {
        this.adapter = adapter;
        this.numberPicker = numberPicker;
    }

    @Override
    public void onTimeSet(int i, int j, int k)
    {
        // total seconds, rounded down to the function's step
        int l = i * 3600 + j * 60 + k;
        // Example: 1 h 2 min 7 s gives 3727, and with step 5, 3727 - 2 = 3725. A null tag throws
        // here.
        l -= l % ((DeviceActionItem)this.numberPicker.getTag()).action.intStep;
        ((DeviceActionItem)this.numberPicker.getTag()).value = String.valueOf(l);
    }
}
