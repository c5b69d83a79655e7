/*
 * Draws a circular indicator made of a ring of lit or unlit lamp bitmaps rotated around the view
 * centre. After setColor has been called, it also draws a coloured dot with a contrasting outline
 * in the middle.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.Application;

public class LightView extends View {

    private Paint bitmapPaint = new Paint();
    private Paint ringPaint;
    private Paint strokePaint;
    private Bitmap onBitmap;
    private Bitmap offBitmap;
    /**
     * Lamps with an index up to and including this count are lit; zero leaves all of them unlit.
     */
    private int activeCount;
    private int index;

    public LightView(Context context, AttributeSet attrs) {
        super(context, attrs);

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setStrokeWidth(0.2f);

        onBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.light_signalizace_on);
        offBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.light_signalizace_off);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        index = 0;
        // Steps of 8.35 degrees below 355 give 43 positions, index 0 to 42. Each is drawn on a
        // canvas rotated about the centre and then restored.
        for (double i = 0; i < 355; i += 8.35) {
            canvas.save();
            canvas.rotate((float) i, getWidth() / 2, getHeight() / 2);

            // For example, activeCount 5 lights indices 0 to 5, which is six lamps.
            if (index <= activeCount && activeCount != 0) {
                // Before rotation, the bitmap sits at a sixth of the width and half the height,
                // left of centre, so each rotation places it on the ring.
                canvas.drawBitmap(onBitmap, getWidth() / 6.0f, getHeight() / 2, bitmapPaint);
            } else {
                canvas.drawBitmap(offBitmap, getWidth() / 6.0f, getHeight() / 2, bitmapPaint);
            }
            canvas.restore();
            ++index;
        }
        // The centre dot appears only after setColor has created its paints.
        if (ringPaint != null && strokePaint != null) {
            canvas.translate(getWidth() / 2, getHeight() / 2);
            // Fill and outline share the 10.6 dp radius, and the outline is drawn on top.
            canvas.drawCircle(0, 0, Application.dpToPx(10.6f), ringPaint);

            canvas.drawCircle(0, 0, Application.dpToPx(10.6f), strokePaint);
        }
    }

    public void setColor(int color) {
        if (ringPaint == null || strokePaint == null) {
            initPaints();
        }
        ringPaint.setColor(color);
        // The outline is black for a white fill and white for any other colour.
        if (color == Color.WHITE) {
            strokePaint.setColor(Color.BLACK);
        } else {
            strokePaint.setColor(Color.WHITE);
        }

    }

    private void initPaints() {
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        strokePaint.setStrokeWidth(0.9f);
    }
}
