/*
 * A time picker built from hour, minute and second columns, each with an up and a down arrow.
 * Touches on the arrows go through onTouch: a short tap calls step once, and a longer hold is left
 * to a repeater posted after 300 ms. step and clampAndSet keep the value between minSeconds and
 * maxSeconds. Minutes and seconds stay in 0..59 by carrying between columns. Every change ends in
 * updateLabels, which redraws the texts and passes the new hours, minutes and seconds to the
 * listener.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;

import java.text.DecimalFormat;

public class NumberPicker extends LinearLayout implements View.OnTouchListener {

  /**
   * The value is split across these three fields. getSeconds and getMinutes combine them again,
   * and step keeps minutes and seconds in 0..59 by carrying.
   */
  private int seconds;
  private int minutes;
  private int hours;
  private TextView hourLabel, minuteLabel, secondLabel;
  private TimeSetListener listener;
  /**
   * Both bounds start at 0, so until setMaxSeconds runs, any step that raises the total above 0 is
   * clamped back to zero.
   */
  private int maxSeconds;
  private int minSeconds;
  /**
   * Holds the start time of a press, then on release is overwritten with the press length in
   * milliseconds.
   */
  private long pressTime;
  boolean pressed;
  private boolean showHours = true;
  int touchedId;

  Handler handler = new Handler();
  /**
   * Posted 300 ms after a press starts; the release removes it along with every other callback on
   * this handler.
   */
  Runnable repeatRunnable = new PickerRepeater(this);

  /**
   * "#00" pads to at least two digits, e.g. 5 becomes "05" and 100 stays "100".
   */
  private DecimalFormat twoDigitFormat = new DecimalFormat("#00");


  public NumberPicker(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setOnSecondsChangeListener(TimeSetListener listener) {
    this.listener = listener;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // The labels and arrow views only exist after inflation, so setMaxSeconds and updateLabels
    // must not be called before this runs.
    hourLabel = (TextView) findViewById(R.id.pickerHour);
    minuteLabel = (TextView) findViewById(R.id.pickerMinute);
    secondLabel = (TextView) findViewById(R.id.pickerSecond);

    findViewById(R.id.pickerHourTop).setOnTouchListener(this);
    findViewById(R.id.pickerHourBot).setOnTouchListener(this);
    findViewById(R.id.pickerMinuteTop).setOnTouchListener(this);
    findViewById(R.id.pickerMinuteBot).setOnTouchListener(this);
    findViewById(R.id.pickerSecondsTop).setOnTouchListener(this);
    findViewById(R.id.pickerSecondsBot).setOnTouchListener(this);
  }

  public void setMaxSeconds(int maxSeconds) {
    this.maxSeconds = maxSeconds;

    // True when the maximum is under an hour, e.g. 3599 / 3600 = 0. The hour column then shows
    // "--", is dimmed to 30% by a zero-length alpha animation that stays applied, and its arrows
    // stop receiving touches.
    if (maxSeconds / 3600 == 0) {
      showHours = false;
      hourLabel.setText("--");

      AlphaAnimation animation = new AlphaAnimation(0.3f, 0.3f);
      animation.setDuration(0);
      animation.setFillAfter(true);
      hourLabel.startAnimation(animation);

      View hourUp = findViewById(R.id.pickerHourTop);
      hourUp.setOnTouchListener(null);
      hourUp.startAnimation(animation);

      View hourDown = findViewById(R.id.pickerHourBot);
      hourDown.setOnTouchListener(null);

      animation.setDuration(0);
      animation.setFillAfter(true);
      hourDown.startAnimation(animation);
    }
  }

  public void setMinSeconds(int minSeconds) {
    this.minSeconds = minSeconds;

    // Values may have changes so update min.
    clampAndSet(hours, minutes, seconds);
  }

  public int getSeconds() {
    // E.g. 1 h 2 min 5 s gives 3600 + 120 + 5 = 3725.
    return (hours*3600 + minutes * 60 + seconds);
  }

  public int getMinutes() {
    // Whole minutes only; the seconds column is dropped.
    return (hours*60 + minutes);
  }

  private void updateLabels() {
    if (showHours) {
      hourLabel.setText(twoDigitFormat.format(hours));
    }

    minuteLabel.setText(twoDigitFormat.format(minutes));
    secondLabel.setText(twoDigitFormat.format(this.seconds));

    // A listener (if exists) will be given current value.
    if (listener != null) {
      // Called on every refresh, including refreshes caused by clamping, so the listener always
      // sees the value that was stored.
      listener.onTimeSet(hours, minutes, seconds);
    }
  }

  /**
   * Checks a proposed value against the bounds. If the value is out of range, it stores the
   * nearest bound split into fields, refreshes the labels and returns true, e.g. max 3725 gives 1
   * h, (3725-3600)/60 = 2 min, 3725 % 60 = 5 s. If the value is in range, it returns false and the
   * caller applies the change itself.
   */
  private boolean clampAndSet(int hours, int minutes, int seconds) {

    // The maximum is tested first, so if minSeconds exceeds maxSeconds, a value above the maximum
    // ends at the maximum.
    if (hours*3600 + minutes * 60 + seconds > maxSeconds) {
      this.hours = maxSeconds / 3600;
      this.minutes = (maxSeconds - this.hours * 3600) / 60;
      this.seconds = (maxSeconds % 60);
      updateLabels();
      return true;
    } else if ((hours*3600 + minutes * 60 + seconds) < minSeconds) {
      this.hours = minSeconds / 3600;
      this.minutes = (minSeconds - this.hours * 3600) / 60;
      this.seconds = (minSeconds % 60);
      updateLabels();
      return true;
    }

    return false;
  }

  @Override
  public boolean onTouch(View v, MotionEvent ev) {
    if (!isEnabled()) {
      return true;
    }

    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_MOVE:
        // ACTION_MOVE keeps arriving while the finger is down, so the press is set up only once,
        // on the first event.
        if (!pressed) {
          touchedId = v.getId();
          pressTime = System.currentTimeMillis();
          pressed = true;
          handler.postDelayed(repeatRunnable, 300);
          post(new PickerArrowUpdater(this, v));
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        handler.removeCallbacksAndMessages(null);
        pressTime = System.currentTimeMillis() - pressTime;
        pressed = false;
        // Only taps shorter than 300 ms step here; longer holds produce no extra step on release.
        if (pressTime < 300) {
          step(v.getId());
        }
        post(new PickerArrowRefresher(this, v));
        break;
    }

    return true;
  }

  /**
   * Moves one unit up or down for the arrow with this id. Ids that match no arrow leave the value
   * unchanged but still refresh the labels.
   */
  final void step(int id) {

    switch (id) {
      case R.id.pickerHourTop:
        if (!clampAndSet(hours + 1, minutes, seconds)) {
          hours++;
        } else {
          // clampAndSet has already stored the bound and refreshed the labels, so returning skips
          // a second refresh.
          return;
        }
        break;
      case R.id.pickerHourBot:
        if (!clampAndSet(hours - 1, minutes, seconds)) {
          hours--;
        } else {
          return;
        }
        break;
      case R.id.pickerMinuteTop:
        if (!clampAndSet(hours, minutes + 1, seconds)) {
          minutes++;
          if (minutes == 60) {
            hours++;
            minutes = 0;
          }
        } else {
          return;
        }
        break;
      case R.id.pickerMinuteBot:
        if (!clampAndSet(hours, minutes - 1, seconds)) {
          minutes--;
          if (minutes < 0) {
            hours--;
            minutes = 59;
          }
        } else {
          return;
        }
        break;
      case R.id.pickerSecondsTop:
        if (!clampAndSet(hours, minutes, seconds + 1)) {
          seconds++;
          // Carry, e.g. 0:59:59 plus one second gives 0:59:60, then 1:00:00.
          if (seconds == 60) {
            minutes++;
            seconds = 0;
            if (minutes == 60) {
              hours++;
              minutes = 0;
            }
          }
        } else {
          return;
        }
        break;
      case R.id.pickerSecondsBot:
        if (!clampAndSet(hours, minutes, seconds - 1)) {
          seconds--;
          // Borrow, e.g. 1:00:00 minus one second gives 0:59:59.
          if (seconds < 0) {
            minutes--;
            seconds = 59;
            if (minutes < 0) {
              hours--;
              minutes = 59;
            }
          }
        } else {
          return;
        }
        break;
    }

    updateLabels();
  }

  public void setSeconds(Integer seconds) {
    // Splits a total directly into fields without going through clampAndSet, e.g. 3725 gives 1 h,
    // 2 min, 5 s.
    this.hours = seconds / 3600;
    this.minutes = (seconds - this.hours * 3600) / 60;
    this.seconds = seconds % 60;

    updateLabels();
  }
}
