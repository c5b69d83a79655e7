/*
 * Draws a filled rounded rectangle of fixed size, 61.3 by 19.3 dp from the top-left corner, in red
 * until setPaintColor gives it another colour.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cz.dratemex.ihcmarf.common.UiResources;

public class RoundRect extends View {
  private RectF bounds;
  private Paint paint;

  public RoundRect(Context context, AttributeSet attr) {
    super(context, attr);

    bounds  = new RectF(0, 0, UiResources.dpToPx(61.3f, context), UiResources.dpToPx(19.3f, context));

    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(Color.RED);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The corner radii are 1.5 dp horizontally and 4 dp vertically, so the corners are elliptical.
    canvas.drawRoundRect(bounds,
        UiResources.dpToPx(1.5f, getContext()),
        UiResources.dpToPx(4f, getContext()),
        paint);
  }

  public void setPaintColor(int color) {
    paint.setColor(color);
    invalidate();
  }
}
