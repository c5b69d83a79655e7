/*
 * An image overlay that draws one icon per key from a map of positions and lets the user drag the
 * icons around. Each position is a fraction of the view's width and height, so the layout fits any
 * screen size. A touch selects the icon under the finger, swaps it to its selected image and tells
 * the listener. Moves drag the selected icon, clamped to stay inside the view. The caller's map is
 * edited in place and can be read back through getPositions.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import cz.dratemex.ihcmarf.activity.PairPosition;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Prekryvna vrstva na existujucom ImageView.
 */
public class PairImageView extends ImageView {
  /**
   * Maps each key to a PairPosition whose x and y are the icon centre as fractions of the view
   * size.
   */
  LinkedHashMap positions;
  /**
   * Normal icon per key, decoded from iconIds[0]; the selected key is drawn with selectedBitmap
   * (iconIds[1]) instead.
   */
  HashMap bitmaps;
  Bitmap selectedBitmap;
  String selectedKey;
  TextSelectListener listener;

  public PairImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setOnDeviceSelectedListener(TextSelectListener listener) {
    this.listener = listener;
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (positions != null) {

      for (Object entry : positions.entrySet()) {
        Map.Entry temp = (Map.Entry) entry;
        PairPosition positionRow = (PairPosition) temp.getValue();
        Bitmap bitmap;
        if (selectedKey != null && ((String) temp.getKey()).equals(selectedKey)) {
          bitmap = selectedBitmap;
        } else {
          bitmap = (Bitmap) bitmaps.get(temp.getKey());
        }

        // A zero coordinate becomes 30.5 pixels as a fraction, which puts the icon's edge about
        // half a pixel inside the view. The new value is written back into the shared
        // PairPosition.
        if (positionRow.x == 0) {
          positionRow.x = 30.5f / getWidth();
        }
        if (positionRow.y == 0) {
          positionRow.y = 30.5f / getHeight();
        }

        // Subtracting 30 centres the icon, which is about 61 pixels as getSize reports, on the
        // stored point.
        canvas.drawBitmap(
            bitmap,
            (float) (positionRow.x * getWidth() - 30),
            (float) (positionRow.y * getHeight() - 30),
            null
        );
      }

    }
  }

  public static int getSize() {
    return 61;
  }

  public void loadPositions(LinkedHashMap positions) {
    // Only the first map is kept; later calls ignore the argument and only reload the bitmaps for
    // the stored map.
    if (this.positions == null) {
      this.positions = positions;
    }

    bitmaps = new HashMap();

    for (Object entry : this.positions.entrySet()) {
      Map.Entry temp = (Map.Entry) entry;
      bitmaps.put(temp.getKey(), BitmapFactory.decodeResource(getResources(), ((PairPosition) temp.getValue()).iconIds[0]));
    }

    invalidate();
  }

  @Override
  public boolean onTouchEvent(MotionEvent motionEvent) {
    PairPosition positionRow;

    if (positions != null) {
      switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN:
          String touchedKey = findTouchedKey(motionEvent);

          if (touchedKey != null) {
            // update is false because the fallthrough below calls invalidate.
            select(touchedKey, false);
            if (listener != null) {
              listener.onTextSelected(touchedKey);
            }
          }

          // With a selection, control falls through into ACTION_MOVE, so the icon jumps to the
          // finger. A down that misses every icon still moves a key selected earlier.
          if (selectedKey == null) {
            break;
          }
        case MotionEvent.ACTION_MOVE:
          if (selectedKey != null) {
            positionRow = (PairPosition) positions.get(selectedKey);
            positionRow = updatePosition(motionEvent.getX(), motionEvent.getY(), positionRow);
            positions.put(selectedKey, positionRow);
          }

          invalidate();
          break;
      }

      return true;
    }

    return false;
  }

  private PairPosition updatePosition(float x, float y, PairPosition positionRow) {
    // Keeps the centre at least 30 pixels from each edge before converting it to a fraction, e.g.
    // width 600 and x = 10 gives 30, then 0.05.
    if (x - 30 < 0) {
      positionRow.x = 30;
    } else if ((x + 30) > getWidth()) {
      positionRow.x = getWidth() - 30;
    } else {
      positionRow.x = x;
    }

    if (y - 30 < 0) {
      positionRow.y = 30;
    } else if ((y + 30) > getHeight()) {
      positionRow.y = getHeight() - 30;
    } else {
      positionRow.y = y;
    }

    // Represent positions as float of full size so they work for all screen resolutions.
    positionRow.x /= getWidth();
    positionRow.y /= getHeight();

    return positionRow;
  }

  public void select(String key, boolean update) {
    if (positions == null) {
      return;
    }

    selectedKey = key;
    selectedBitmap = BitmapFactory.decodeResource(
        getResources(),
        ((PairPosition) positions.get(selectedKey)).iconIds[1]);

    if (update) {
      invalidate();
    }
  }

  public LinkedHashMap getPositions() {
    return this.positions;
  }

  private String findTouchedKey(MotionEvent motionEvent) {
    // Hit squares are 60 pixels around each centre; where icons overlap, the first key in
    // insertion order wins.
    for (Object entry : positions.entrySet()) {
      Map.Entry temp = (Map.Entry) entry;
      float x = (float) (((PairPosition) temp.getValue()).x * getWidth());
      float y = (float) (((PairPosition) temp.getValue()).y * getHeight());

      RectF currentArea = new RectF(
          x - 30,
          y - 30,
          x + 30,
          y + 30
      );
      if (currentArea.contains(motionEvent.getX(), motionEvent.getY())) {
        return (String) temp.getKey();
      }
    }
    return null;
  }
}
