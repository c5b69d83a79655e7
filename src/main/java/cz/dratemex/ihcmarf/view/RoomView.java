/*
 * Draws the rooms as a two-column zigzag of badges, each with an icon and a label. Even-indexed
 * rooms go on the left and odd ones on the right, half a row lower. Each draw rebuilds the touch
 * areas and uses the bottom of the last area as the view height. onMeasure falls back to an
 * estimate from the room count until the first draw. A tap picks a room in onTouchEvent and
 * invalidates on release. The following draw highlights that room, passes it to the listener and
 * clears the selection.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.UiResources;
import cz.dratemex.ihcmarf.model.Room;
import cz.dratemex.ihcmarf.model.RoomPairList;
import cz.dratemex.ihcmarf.provider.RoomTable;

import java.util.ArrayList;
import java.util.List;

public class RoomView extends View implements GestureDetector.OnGestureListener{

  /**
   * Rebuilt on every draw with one Touches per room, in list order. The last one's bottom gives
   * the content height.
   */
  private List touchAreas = new ArrayList();
  /**
   * Only left and top are set in these rectangles; right and bottom stay 0.
   */
  private List iconBounds = new ArrayList();
  private List labelBounds = new ArrayList();
  private float margin = toPx(10);
  private float rowHeight = toPx(60);
  private float rowCenter = margin + rowHeight / 2;
  private float downX, downY;
  private float edgeMargin = toPx(10);
  private Room selectedRoom;
  private Context context;
  private List rooms;
  private Bitmap leftBadge, rightBadge;
  private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
  private RoomSelectListener listener;
  /**
   * Kept between measures; when rooms is null, the previous value is reused.
   */
  private float measuredHeight = 0;

  public RoomView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Rooms start from RoomTable and are replaced by setmRoomList.
    rooms = RoomTable.getRooms();

    textPaint.setTextSize(toSp(18));
    textPaint.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
    textPaint.setColor(Color.WHITE);

    // Nacitaj obrazky
    leftBadge = BitmapFactory.decodeResource(context.getResources(), R.drawable.kolecko_leva);
    rightBadge = BitmapFactory.decodeResource(context.getResources(), R.drawable.kolecko_prava);

    this.context = context;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    drawRooms(canvas);
  }

  private void drawRooms(Canvas canvas) {
    Bitmap currentIcon, currentBadge;
    String currentLabel;
    float currentX = 0, currentY = 0;
    float labelX, labelY;
    float rowCount = 0;

    if (rooms != null) {
      touchAreas.clear();
      iconBounds.clear();
      labelBounds.clear();

      currentBadge = rightBadge;
      currentX = (float) (getWidth() - currentBadge.getWidth() - edgeMargin);

      for (int i = 0; i < rooms.size(); i++) {
        // Index 1 is the normal icon. The room whose address matches the selection (ignoring case)
        // gets index 0 and blue text instead.
        int iconId = UiResources.roomIcons(((Room) rooms.get(i)).roomType)[1];
        currentIcon = BitmapFactory.decodeResource(context.getResources(), iconId);

        textPaint.setColor(Color.WHITE);

        if (selectedRoom != null
            && ((Room) rooms.get(i)).address.equalsIgnoreCase(selectedRoom.address)) {
          iconId = UiResources.roomIcons(((Room) rooms.get(i)).roomType)[0];
          currentIcon = BitmapFactory.decodeResource(context.getResources(), iconId);
          textPaint.setColor(Color.parseColor("#00C0F3"));
        }

        // Kruhy, ikony a texty umiestnuj striedavo na lavu a na pravu stranu obrazovky.
        // Pouzi pritom dostupnu sirku.
        currentLabel = ((Room) rooms.get(i)).label;
        if (i % 2 == 0) {
          // Lava strana
          currentX = edgeMargin;
          // Left badges start at rowCount * (rowHeight + badge height), plus the top margin for
          // the first room only. E.g. room 0 is at margin and room 2 at rowHeight + badge height.
          currentY = rowCount * (rowHeight + leftBadge.getHeight()) + (i == 0 ? margin : 0);
          currentBadge = leftBadge;
        } else {
          // Prava strana
          currentX = (float) (getWidth() - rightBadge.getWidth() - edgeMargin);
          // Right badges sit half a row lower than the left one in the same row, at rowCenter +
          // half a badge, plus one step of rowCenter + margin + badge height per row.
          currentY = rowCenter + rightBadge.getHeight() / 2 + rowCount * (rowCenter + margin + rightBadge.getHeight());
          currentBadge = rightBadge;
        }

        // Badge.
        canvas.drawBitmap(currentBadge, currentX, currentY, null);

        // Ikona zariadenia.
        float gap =  i % 2 == 0 ? 0 : currentBadge.getWidth() - currentIcon.getWidth();
        // Centres the icon in the badge, then lifts it by half the text size to leave room for the
        // label under it.
        float iconY = currentY + currentBadge.getHeight() / 2 - currentIcon.getHeight() / 2 - textPaint.getTextSize() / 2;
        canvas.drawBitmap(currentIcon, gap + currentX, iconY, null);
        iconBounds.add(new RectF(gap + currentX, iconY, 0, 0));

        // Popisok zariadenia.
        labelX = currentX + (i % 2 == 0 ? 0 :
            currentBadge.getWidth() - textPaint.measureText(currentLabel));
        labelY = currentY + currentBadge.getHeight() - currentBadge.getHeight() / 5;
        canvas.drawText(
            String.valueOf(TextUtils.ellipsize(currentLabel, textPaint,
                currentBadge.getWidth() - toPx(25), TextUtils.TruncateAt.END)),
            labelX,
            labelY,
            textPaint);
        labelBounds.add(new RectF(labelX, labelY, 0, 0));

        touchAreas.add(new Touches(
            ((Room) rooms.get(i)).address,
            currentX,
            currentY,
            currentX + currentBadge.getWidth(),
            currentY + currentBadge.getHeight()));

        // rowCount grows after each odd index, so rooms 0 and 1 share row 0, rooms 2 and 3 share
        // row 1, and so on.
        rowCount = (i + 1) % 2 == 0 ? rowCount + 1 : rowCount;
      }

      // Hands the selection on once, on the draw after the touch. The listener must be set by then.
      if (selectedRoom != null) {
        listener.onRoomSelected(selectedRoom);
        selectedRoom = null;
      }

      if (touchAreas != null && touchAreas.size() > 0) {
        // Sets the height to the bottom of the last badge just drawn.
        setMeasuredDimension(getMeasuredWidth(), (int) ((Touches) touchAreas.get(touchAreas.size() - 1)).bottom);
      }
    }
  }

  public void setmRoomList(RoomPairList roomPairList) {
    // roomPairList must not be null, since getRooms is called on it directly.
    this.rooms = roomPairList.getRooms();
    // The touch areas belong to the old list, so the next measure estimates from the new one.
    this.touchAreas.clear();
    this.requestLayout();
    this.invalidate();
  }

  /**
   * After a draw of the current list the last touch area gives the height. Before that it is
   * estimated from the room count. Null rooms give height 0.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    if (rooms != null) {
      if (touchAreas.size() > 0) {
        measuredHeight = ((Touches) touchAreas.get(touchAreas.size() - 1)).bottom;

      } else {

        if (rooms.size() % 2 == 0) {
          // Even counts use the right-column spacing, e.g. 2 rooms give rowCenter + half a badge +
          // (rowCenter + margin + badge height).
          measuredHeight = rowCenter + rightBadge.getHeight() / 2 + (rooms.size() / 2) * (rowCenter + margin + leftBadge.getHeight());

        } else {
          // The last room is a left badge below the full rows; only the first row has the top margin.
          measuredHeight = (rooms.size() == 1 ? margin : 0)

              // Sucet vysok jedneho full size obrazka a vysky policka v tomto pripade;
              + leftBadge.getHeight() + (rooms.size() / 2) * (rowHeight + leftBadge.getHeight())
          ;
        }
      }
    }

    setMeasuredDimension(getMeasuredWidth(), (int) measuredHeight);
  }

  private float toPx(float dp) {
    Resources resources = getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();

    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
  }

  private float toSp(float sp) {
    Resources resources = getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();

    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
  }

  public void setOnRoomClickListener(RoomSelectListener listener) {
    this.listener = listener;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // The down point is kept so that ACTION_MOVE can detect a drag.
        downX = event.getX();
        downY = event.getY();

        if (rooms != null) {
          for (Object touch : touchAreas) {
            if (((Touches) touch).contains(event.getX(), event.getY())) {
              // Touches stores the room address, which is then looked up here as a server id.
              selectedRoom = RoomTable.getRoomByServerId(((Touches) touch).roomId);
              return true;
            }
          }
        }

        return true;
      case MotionEvent.ACTION_MOVE:
        // A move more than 20 pixels from the down point on either axis drops the selection, so
        // scrolling does not pick a room.
        if ((downX - 20 > event.getX() || downX + 20 < event.getX())
          || (downY - 20 > event.getY() || downY + 20 < event.getY())) {
          if (selectedRoom != null) {
            selectedRoom = null;
          } else {
            return true;
          }
        }

        return true;
      case MotionEvent.ACTION_UP:
        if (selectedRoom != null) {
          // Only requests a draw; drawRooms then highlights the room, reports it and clears
          // selectedRoom.
          invalidate();
        }

        return true;
    }

    return true;
  }

  @Override
  public boolean onDown(MotionEvent motionEvent) {
    return false;
  }

  @Override
  public void onShowPress(MotionEvent motionEvent) {

  }

  @Override
  public boolean onSingleTapUp(MotionEvent motionEvent) {
    return false;
  }

  @Override
  public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
    return false;
  }

  @Override
  public void onLongPress(MotionEvent motionEvent) {

  }

  @Override
  public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
    return false;
  }

  /**
   * A badge rectangle tagged with the address of the room drawn in it.
   */
  class Touches extends RectF {
    public String roomId;

    public Touches(String roomId, float left, float top, float right, float bottom) {
      super(left, top, right, bottom);
      this.roomId = roomId;
    }
  }
}
