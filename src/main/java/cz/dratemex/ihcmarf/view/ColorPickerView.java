/*
 * Draws a circular colour picker over a background bitmap: a ring of 18 fixed swatches placed
 * every 20 degrees, plus a draggable indicator. Touches are sorted by distance from the centre
 * into three zones: a centre zone that clears the choice, an outer ring that picks a swatch, and
 * the band between, where the pixel under the finger becomes the colour. Results go to the
 * SelectionListener, which must be set before any touch. setColor runs the reverse path and places
 * the indicator from a colour. The radii, the centre and the indicator position are static, so
 * every instance shares them.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.UiResources;

public class ColorPickerView extends View {

private SelectionListener listener;

private static int innerRadius, outerRadius, swatchRadius, ringRadius;
/**
 * The indicator position is kept relative to the centre; -1 on both axes means it has not been
 * placed yet, so onDraw skips it.
 */
private static float indicatorX = -1;
private static float indicatorY = -1;
private final Bitmap map;
private final Bitmap indicatorMap;
/**
 * Parallel to swatches: colors[i] is drawn at swatch i, and selectedIndex indexes both arrays.
 */
private final int[] colors;
private static int centerX, centerY;
private int selectedColor;
private ColorPickerPoint[] swatches = new ColorPickerPoint[18];
/**
 * -1 means no swatch is selected.
 */
private int selectedIndex = -1;
private Paint indicatorPaint;
private Paint selectedItemPaint;
private Paint bandPaint;
private Paint swatchPaint;

public ColorPickerView(Context context, AttributeSet attrs) {
  super(context, attrs);

  this.outerRadius = UiResources.dpToPx(95F,context);
  this.ringRadius = UiResources.dpToPx(115F,context);
  this.innerRadius = UiResources.dpToPx(26F,context);
  this.swatchRadius = UiResources.dpToPx(15F,context);
  // Exactly 18 entries, one for each swatch slot.
  this.colors = new int[]{-6881531, -16711936, -16056496, -16056431, -16384046, -16065281, -16080641, -16101121, -16776961, -9565441, -5306881, -64001, -62856, -65536, -110592, -35063, -17658, -250};

  this.indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  this.indicatorPaint.setStyle(Paint.Style.STROKE);
  this.indicatorPaint.setColor(Color.parseColor("#d8d9da"));
  //指示器线宽
  this.indicatorPaint.setStrokeWidth(2.0F);
  //选中色块包围边框画笔
  this.selectedItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  this.selectedItemPaint.setStyle(Paint.Style.STROKE);
  this.selectedItemPaint.setColor(Color.WHITE);
  this.selectedItemPaint.setStrokeWidth(3.5F);
  //色块背景阴影
  this.bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  this.bandPaint.setStyle(Paint.Style.FILL);
  this.bandPaint.setColor(Color.parseColor("#242429"));
  //色块画笔
  this.swatchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  this.swatchPaint.setStyle(Paint.Style.FILL);

  indicatorMap = BitmapFactory.decodeResource(this.getResources(), R.drawable.posuvnik_rgb);
  // map is drawn at the view origin, so view touch coordinates index its pixels directly in
  // setIndicatorAt.
  map = BitmapFactory.decodeResource(this.getResources(), R.drawable.kruh_dialog);

  //中心点坐标，取决于图像高度和宽度
  this.centerX = map.getWidth() / 2 - UiResources.dpToPx(1.328F, context);
  this.centerY = map.getHeight() / 2 - UiResources.dpToPx(1.328F, context);
  //坐标集
  int angle = 0;
  // Swatch i sits at 20*i degrees from the centre. For example, i=0 lies at (ringRadius, 0), and
  // because the screen y axis points down, i=4 (80 degrees) lies almost straight below the centre.
  // onDraw recomputes the same positions.
  for(int i = 0; i < 18; ++i) {
    this.swatches[i] = new ColorPickerPoint(this,
            ringRadius * (float) Math.cos((double) angle * 3.141592653589793D / 180.0D),
            ringRadius * (float) Math.sin((double) angle * 3.141592653589793D / 180.0D));
    angle += 20;
  }
}

@Override
protected void onDraw(Canvas canvas) {
  // The background is drawn before the translate so it stays at the view origin; everything after
  // it uses centre-relative coordinates.
  canvas.drawBitmap(this.map, 0.0F, 0.0F, (Paint)null);
  //画布平移到中心点
  canvas.translate((float)this.centerX, (float)this.centerY);

  //指示器位置已设置时才绘制
  if(this.indicatorX != -1.0F && this.indicatorY != -1.0F) {
    // Offset by half the bitmap size so the indicator image is centred on its stored point.
    canvas.drawBitmap(this.indicatorMap,
            this.indicatorX - (float)(this.indicatorMap.getWidth() / 2),
            this.indicatorY - (float)(this.indicatorMap.getHeight() / 2),
            null);
  }

  int angle = 0;
  for(int i = 0; i < 18; ++i) {
    //按角度计算色块坐标
    float x = ringRadius * (float) Math.cos((double) angle * 3.141592653589793D / 180.0D);
    float y = ringRadius * (float) Math.sin((double) angle * 3.141592653589793D / 180.0D);
    this.swatchPaint.setColor(this.colors[i]);
    //画色块背景阴影
    canvas.drawCircle(x, y, UiResources.dpToPx(9.96F,this.getContext()), bandPaint);
    //当前是选中项，需要画边框
    if(i == this.selectedIndex) {
      //画选中边框
      canvas.drawCircle(x, y, UiResources.dpToPx(11.96F,this.getContext()), selectedItemPaint);
    }else {
      //画普通色块边框
      canvas.drawCircle(x, y, UiResources.dpToPx(8.96F,this.getContext()), indicatorPaint);
      //红色,绿色,蓝色色块额外画一个色块包围圈
      int color = this.colors[i];
      // Masking with 0xffffff drops alpha, so only a pure red, green or blue, at any alpha, gets
      // the extra outer ring.
      if (((color & 0xffffff) == 0xff0000) ||
              ((color & 0xffffff) == 0x00ff00) ||
              ((color & 0xffffff) == 0x0000ff)) {

        canvas.drawCircle(x, y, UiResources.dpToPx(11.96F,this.getContext()), indicatorPaint);
      }
    }
    //画色块,放中间
    canvas.drawCircle(x, y, UiResources.dpToPx(6.64F,this.getContext()), this.swatchPaint);
    angle += 20;
  }
}

@Override
protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
  // The requested specs are ignored and the size follows the background bitmap; because centerX is
  // half the width minus 1.328dp, the view comes out slightly smaller than the bitmap.
  this.setMeasuredDimension(this.centerX * 2, this.centerY * 2);
}

public void setOnColorChangeListner(SelectionListener listener) {
  this.listener = listener;
}


/**
 * Moves the indicator to show a given colour without notifying the listener. The whole background
 * is scanned for the pixel with the smallest RGB distance, ignoring alpha; for example, pixel
 * (255,0,0) against colour (250,10,0) gives sqrt(25+100) ≈ 11.18.
 */
public void setColor(int color) {
  int[] pixels = new int[this.map.getWidth() * this.map.getHeight()];
  this.map.getPixels(pixels, 0, this.map.getWidth(), 0, 0, this.map.getWidth(), this.map.getHeight());

  int bestX = 0,bestY = 0;
  // Starts at Double.MAX_VALUE so the first pixel always wins; the strict comparison keeps the
  // first of equal matches in row-major order.
  double bestDistance = 1.7976931348623157E308D;
  // -1 is the value clearSelection reports, so it puts the indicator back at the centre and clears
  // the swatch selection.
  if(color == -1) {
    this.setIndicatorAt(this.centerX, this.centerY, false);
  } else {
    int height = this.map.getHeight();
    int width = this.map.getWidth();

    //查找颜色最接近的像素
    int row, col;
    for(row = 0; row < height; ++row) {
      for(col = 0; col < width; ++col) {
        int index = row * width + col;
        double redDiff = (double)(Color.red(pixels[index]) - Color.red(color));
        double blueDiff = (double)(Color.blue(pixels[index]) - Color.blue(color));
        double greenDiff = (double)(Color.green(pixels[index]) - Color.green(color));
        double distance = (Math.sqrt(blueDiff * blueDiff + redDiff * redDiff + greenDiff * greenDiff));
        if(bestDistance > distance) {
          bestX = col;
          bestY = row;
          bestDistance = distance;
        }
      }
    }

    //获得与中心点之间的坐标差
    int dx = bestX - this.centerX;
    int dy = bestY - this.centerY;
    boolean onRing;
    // Uses the same ring threshold as onTouchEvent, so a colour found this far out counts as a
    // swatch.
    if(Math.sqrt((double)(dx * dx + dy * dy)) >= (double)(this.outerRadius - this.indicatorMap.getWidth() / 2 + UiResources.dpToPx(5.312F, this.getContext()))) {
      onRing = true;
    } else {
      onRing = false;
    }

    //当前选项在大圆（未包括中心圆）
    if(onRing) {
      // Projects the point onto a circle of radius outerRadius - 13.28dp: dx=30 and dy=40 give a
      // length of 50, so the indicator lands at 0.6 and 0.8 of that radius.
      double length = Math.sqrt(Math.pow((double)dx, 2.0D) + Math.pow((double)dy, 2.0D));
      this.indicatorX = (float)((double)(this.outerRadius - UiResources.dpToPx(13.28F,this.getContext())) * (double)dx / length);
      this.indicatorY = (float)((double)(this.outerRadius - UiResources.dpToPx(13.28F,this.getContext())) * (double)dy / length);

      //查找与该颜色相同的色块
      for(int i = 0; i < this.colors.length; ++i) {
        if(this.colors[i] == color) {
          this.selectedIndex = i;
        }
      }

      this.invalidate();
    } else {
      //当前选中项在中心圆
      this.indicatorX = (float)dx;
      this.indicatorY = (float)dy;
      this.selectedIndex = -1;
      this.invalidate();
    }
  }

}

/**
 * Takes view coordinates and stores them relative to the centre. With notify set, the colour is
 * read from the background pixel under the point, which must lie inside the bitmap or getPixel
 * throws.
 */
private void setIndicatorAt(float x, float y, boolean notify) {
  this.indicatorX = x - (float)this.centerX;
  this.indicatorY = y - (float)this.centerY;
  this.selectedIndex = -1;
  if(notify) {
    this.selectedColor = this.map.getPixel((int)x, (int)y);
    this.listener.onItemSelected(this.selectedColor);
  }

  this.invalidate();
}

/**
 * x and y are centre-relative, matching the swatch coordinates. Every swatch within swatchRadius
 * is reported, and since there is no break, the last hit stays selected when swatches overlap. The
 * view is redrawn even on a miss.
 */
private void selectSwatch(float x, float y) {
  //判断按下时的位置在哪一个小色块，如果按下的位置在色块的半径内，即判定按下色块
  ColorPickerPoint[] points = this.swatches;
  int count = points.length;
  for(int i = 0; i < count; i++) {
    ColorPickerPoint point = points[i];
    float dx = (x - point.x);
    float dy = (y - point.y);
    if(Math.sqrt((double)(dx * dx + dy * dy)) <= (double) this.swatchRadius) {
      this.selectedIndex = i;
      //点击后选中色块颜色值
      this.selectedColor = this.colors[this.selectedIndex];
      this.listener.onItemSelected(this.selectedColor);
    }
  }

  this.invalidate();
}

/**
 * Reports -1 as the colour and puts the indicator at the centre; selectedIndex is left unchanged.
 */
private void clearSelection() {
  this.indicatorX = this.indicatorY = 0.0F;
  this.selectedColor = -1;
  this.listener.onItemSelected(this.selectedColor);
  this.invalidate();
}

@Override
public boolean onTouchEvent(MotionEvent event) {
  //计算当前位移
  float dx = event.getX() - (float)this.centerX;
  float dy = event.getY() - (float)this.centerY;

  //是否按下中心区域，是否按下大圆圆环
  boolean inCenter;
  boolean onRing;
  // Both thresholds are shifted by half the indicator width minus 5.312dp, which widens the centre
  // zone and pulls the ring inward. A touch that meets both tests counts as centre, because the
  // switch checks inCenter first.
  if(Math.sqrt((double)(dx * dx + dy * dy)) <= (double)(this.innerRadius + this.indicatorMap.getWidth() / 2 - UiResources.dpToPx(5.312F,this.getContext()))) {
    inCenter = true;
  } else {
    inCenter = false;
  }

  if(Math.sqrt((double)(dx * dx + dy * dy)) >= (double)(this.outerRadius - this.indicatorMap.getWidth() / 2 + UiResources.dpToPx(5.312F,this.getContext()))) {
    onRing = true;
  } else {
    onRing = false;
  }

  // DOWN and MOVE share the same dispatch, so dragging keeps updating the selection.
  switch(event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      if(inCenter) {
        this.clearSelection();
        break;
      }

      if(onRing) {
        this.selectSwatch(dx, dy);
        break;
      }

      this.setIndicatorAt(event.getX(), event.getY(), true);
      break;
    case MotionEvent.ACTION_MOVE:
      if(inCenter) {
        this.clearSelection();
        break;
      }

      if(onRing) {
        this.selectSwatch(dx, dy);
        break;
      }

      this.setIndicatorAt(event.getX(), event.getY(), true);
      break;
    // On release the listener gets onItemDeselected with the last colour, except on the ring,
    // where it is sent only if the finger is over a swatch.
    case MotionEvent.ACTION_UP:
      if(!inCenter) {
        if(onRing) {
          ColorPickerPoint[] points = this.swatches;
          int count = points.length;

          for(int k = 0; k < count; ++k) {
            ColorPickerPoint point = points[k];
            float px = dx - point.x;
            float py = dy - point.y;
            if(Math.sqrt((double)(px * px + py * py)) <= (double) this.swatchRadius) {
              this.listener.onItemDeselected(this.selectedColor);
              break;
            }
          }

          return true;
        }

        this.listener.onItemDeselected(this.selectedColor);
        return true;
      }

      this.listener.onItemDeselected(this.selectedColor);
  }

  // Returning true claims the whole gesture, so MOVE and UP events keep arriving.
  return true;
}
}
