/*
 * Turns seek bar percentages into the item tagged on the bar. It snaps the value down to the
 * item's step within its min..max range, stores it as a String, then rewrites the label and the
 * bar from the snapped value. A null tag makes it do nothing.
 */
package cz.dratemex.ihcmarf.scenes;

import android.widget.SeekBar;
import android.widget.TextView;

class  SeekBarListener implements  SeekBar.OnSeekBarChangeListener {

    final SceneActionAdapter adapter;
    final TextView percentageView;

    SeekBarListener(SceneActionAdapter adapter, TextView percentageView)
    {
        this.adapter = adapter;
        this.percentageView = percentageView;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        DeviceActionItem functionValue = (DeviceActionItem)seekbar.getTag();
        if (functionValue != null)
        {
            // Example with min 0, max 100, step 5 and progress 37: round(100 * 0.37) = 37, and 37
            // - 37 % 5 = 35.
            double d = Math.round((functionValue.action.intMax - functionValue.action.intMin) * ((double)seekbar.getProgress() / 100D));
            d -= d % functionValue.action.intStep;
            // Stored as a String; readers parse it back through its string form.
            functionValue.value = String.valueOf((int)d + functionValue.action.intMin);
            double d1 = (Integer.valueOf(functionValue.value + "").intValue() - functionValue.action.intMin) / (double)(functionValue.action.intMax - functionValue.action.intMin);
            d1 *= 100D;
            int j = (int)d1;
            percentageView.setText(j + "%");
            // Snaps the bar to 35 in the example; the nested callback recomputes 35 and, with the
            // progress unchanged, the loop ends.
            seekbar.setProgress(j);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
