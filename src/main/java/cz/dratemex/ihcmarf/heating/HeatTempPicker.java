/*
 * Custom layout for picking a temperature with four arrow views that step by 1 or 0.5, showing the
 * whole part and a two-digit fraction separately. A tap shorter than 200 ms steps once on release.
 * A longer hold lets holdRunnable run on the shared handler after 200 ms, and release clears that
 * handler's queue. Arrow steps clamp the value to the limits, while setTemperature and the limit
 * setters do not. The text views are found in onFinishInflate, so setTemperature and setMaxLength
 * work only after inflation.
 */
package cz.dratemex.ihcmarf.heating;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;

/**
 * Thermostat picker used in heating control.
 */
public class HeatTempPicker extends LinearLayout implements View.OnTouchListener {
    
    /**
     * Defaults apply until setMinTemp or setMaxTemp is called; changing a limit does not re-clamp
     * the current value.
     */
    private double maxTemp = 32;
    private double minTemp = 15;
    private double temperature;
    
    Handler handler = new Handler();
    Runnable holdRunnable = new PickerRepeatRunnable(this);
    
    /**
     * Set by the first DOWN or MOVE and cleared on UP or CANCEL, so further MOVE events do not
     * restart the press.
     */
    boolean pressed;
    
    int pressedViewId;
    /**
     * Holds the press start time, and on release is overwritten with the press length in ms.
     */
    private long pressStartTime;
    
    private TextView decText;
    private TextView tempText;
    
    public HeatTempPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        tempText = (TextView) this.findViewById(R.id.pickerTemp);
        decText = (TextView) this.findViewById(R.id.pickerTempDec);
        
        View pickerUp = this.findViewById(R.id.pickerTempTop);
        pickerUp.setOnTouchListener(this);
        View pickerDown = this.findViewById(R.id.pickerTempBot);
        pickerDown.setOnTouchListener(this);
        View pickerDecUp = this.findViewById(R.id.pickerTempDecTop);
        pickerDecUp.setOnTouchListener(this);
        View pickerDecDown = this.findViewById(R.id.pickerTempDecBot);
        pickerDecDown.setOnTouchListener(this);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While disabled, touches are still consumed because true is returned, but nothing
        // changes.
        if (isEnabled()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                // MOVE is handled like DOWN, so a touch whose first event is a MOVE still starts a
                // press.
                case MotionEvent.ACTION_MOVE:
                    if (!pressed) {
                        pressedViewId = v.getId();
                        pressStartTime = System.currentTimeMillis();
                        pressed = true;
                        // The repeat starts after 200 ms, the same threshold release uses to
                        // decide whether the press was a tap.
                        handler.postDelayed(holdRunnable, 200);
                        this.post(new PickerArrowUpdater(this, v));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Removes every pending callback and message on this handler, including the
                    // hold repeat; runnables posted to the view itself are not affected.
                    handler.removeCallbacksAndMessages(null);
                    pressStartTime = System.currentTimeMillis() - pressStartTime;
                    pressed = false;
                    // E.g. a release after 150 ms adds one step, while one after 600 ms adds none
                    // here.
                    if (pressStartTime < 200) {
                        adjustTemperature(v.getId());
                    }
                    this.post(new PickerArrowRefresher(this, v));
                    break;
            }
        }
        
        return true;
    }
    
    /**
     * Adjusts temperature by value corresponding to pressed arrow.
     * <ul>
     * <li> {@link R.id#pickerTempTop}: +1.0</li>
     * <li> {@link R.id#pickerTempBot}: -1.0</li>
     * <li> {@link R.id#pickerTempDecTop}: +0.5</li>
     * <li> {@link R.id#pickerTempDecBot}: -0.5</li>
     * </ul>
     *
     * @param id ID of pressed arrow.
     */
    final void adjustTemperature(int id) {
        switch (id) {
            case R.id.pickerTempTop:
                temperature += 1;
                break;
            case R.id.pickerTempBot:
                temperature -= 1;
                break;
            case R.id.pickerTempDecTop:
                temperature += 0.5;
                break;
            case R.id.pickerTempDecBot:
                temperature -= 0.5;
                break;
        }
        // Clamping follows each step, e.g. with max 32, 31.5 + 1 gives 32.5, which becomes 32.
        clampTemperature();
        refreshText();
    }
    
    /**
     * Limits temperature to given range.
     */
    private void clampTemperature() {
        if (temperature > maxTemp) {
            temperature = maxTemp;
        } else if (temperature < minTemp) {
            temperature = minTemp;
        }
    }
    
    public void setMaxLength(int maxLength) {
        // TextView applies input filters on setText as well, so longer values are shown cut to
        // maxLength characters.
        tempText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxLength)
        });
    }
    
    /**
     * Sets upper temperature limit.
     *
     * @param maxTemp Upper limit.
     */
    public void setMaxTemp(double maxTemp) {
        this.maxTemp = maxTemp;
    }
    
    public void setMinTemp(double minTemp) {
        this.minTemp = minTemp;
    }
    
    public double getTemperature() {
        return temperature;
    }
    
    public void setTemperature(double temperature) {
        // Not clamped: a value outside the limits is stored and shown as is until the next arrow
        // step.
        this.temperature = temperature;
        refreshText();
    }
    
    private void refreshText() {
        // Casting to int truncates toward zero, e.g. 21.5 shows "21" and -2.5 shows "-2".
        tempText.setText((int) temperature + "");
        // The fraction's absolute value is scaled to hundredths and truncated, so both 21.5 and
        // -2.5 show "50", and whole numbers show "00".
        decText.setText(String.format("%02d", (int) Math.abs((temperature - (int) temperature) * 100)));
    }
}
