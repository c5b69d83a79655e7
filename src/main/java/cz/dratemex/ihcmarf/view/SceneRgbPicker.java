/*
 * A colour picker that draws a gradient strip with a draggable thumb. Dragging moves the thumb,
 * kept inside the strip. Releasing samples the strip pixel under the finger and reports that
 * colour to the listener. setColor goes the other way: it places the thumb on the strip pixel
 * closest in RGB to the given colour.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.Application;

public class SceneRgbPicker extends View {
  /**
   * Scaled to the full screen width and 37 dp high, whatever the view's own size is.
   */
  private final Bitmap gradientBitmap = Bitmap.createScaledBitmap(
      BitmapFactory.decodeResource(getResources(), R.drawable.rgb_scene_pasek),
      getResources().getDisplayMetrics().widthPixels,
      (int) Application.dpToPx(37),
      true
  );
  private final Bitmap pickerBitmap = BitmapFactory.decodeResource(
      getResources(),
      R.drawable.posuvnik_rgb
  );
  private ValueListener listener;
  private int color;

  /**
   * Static, so every instance shares one thumb position and it outlives the view; -1 means no
   * position has been set yet.
   */
  private static float pickerX = -1f;
  private static float pickerY = -1f;

  public SceneRgbPicker(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawBitmap(gradientBitmap, 0, 0, null);

    if (pickerX != -1f && pickerY != -1f) {
      canvas.drawBitmap(pickerBitmap,
          pickerX - pickerBitmap.getWidth() / 2,
          pickerY - pickerBitmap.getHeight() / 2,
          null);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_MOVE:
        updatePicker(event.getX(), event.getY());
        invalidate();
        break;
      case MotionEvent.ACTION_UP:
        // Keep the sampled point inside the gradient bitmap.
        int pixelX = Math.max(0, Math.min((int) event.getX(), gradientBitmap.getWidth() - 1));
        int pixelY = Math.max(0, Math.min((int) event.getY(), gradientBitmap.getHeight() - 1));
        // The colour comes from the finger point, not from the clamped thumb centre, so near the
        // edges the two can differ by up to half a thumb.
        color = gradientBitmap.getPixel(pixelX, pixelY);

        if (listener != null) {
          listener.onValueChanged(color);
        }
        break;
    }

    return true;
  }

  private void updatePicker(float x, float y) {
    // Keeps the thumb centre between half a thumb width and the strip width minus half a thumb
    // width, using integer halves. The vertical check below does the same.
    if (x - pickerBitmap.getWidth() / 2 < 0) {
      pickerX = pickerBitmap.getWidth() / 2;
    } else if ((pickerBitmap.getWidth() / 2 + x) > gradientBitmap.getWidth()) {
      pickerX = gradientBitmap.getWidth() - pickerBitmap.getWidth() / 2;
    } else {
      pickerX = x;
    }

    if (y - pickerBitmap.getHeight() / 2 < 0) {
      pickerY = pickerBitmap.getHeight() / 2;
    } else if ((pickerBitmap.getHeight() / 2 + y) > gradientBitmap.getHeight()) {
      pickerY = gradientBitmap.getHeight() - pickerBitmap.getHeight() / 2;
    } else {
      pickerY = y;
    }
  }

  public void setColor(int color) {
    this.color = color;

    // Nastav picker na novu farbu.
    int pixels[] = new int[gradientBitmap.getWidth() * gradientBitmap.getHeight()];
    int proximity;
    double h;
    double pithagoras = Double.MAX_VALUE;
    int X = 0, Y = 0;

    gradientBitmap.getPixels(
        pixels,
        0,
        gradientBitmap.getWidth(),
        0,
        0,
        gradientBitmap.getWidth(),
        gradientBitmap.getHeight()
    );

    for (int y = 0; y < gradientBitmap.getHeight(); y++) {
      for (int x = 0; x < gradientBitmap.getWidth(); x++) {
        proximity = x + (y * gradientBitmap.getWidth());
        h = Math.sqrt(
            Math.pow((Color.red(pixels[proximity]) - Color.red(color)), 2)
                + Math.pow((Color.blue(pixels[proximity]) - Color.blue(color)), 2)
                + Math.pow((Color.green(pixels[proximity]) - Color.green(color)), 2));

        // The comparison is strict, so among equally close pixels the first in row-by-row order
        // wins.
        if (pithagoras > h) {
          pithagoras = h;
          X = x;
          Y = y;
        }
      }
    }

    // The found pixel is passed through the same clamp as touches.
    updatePicker(X, Y);
    invalidate();

    if (listener != null) {
      // Reports the requested colour, not the colour of the pixel the thumb landed on.
      listener.onValueChanged(this.color);
    }
  }

  public void setOnSceneRgbPickerColorChangeListener(ValueListener listener) {
    this.listener = listener;
  }
}
