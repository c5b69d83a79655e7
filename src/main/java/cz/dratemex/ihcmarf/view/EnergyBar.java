/*
 * Draws a vertical rounded bar whose filled bottom part shows currentValue as a share of maxValue,
 * with two rotated text labels: a price near the top and a value near the bottom. Each setter
 * stores its value and calls invalidate, so onDraw repaints from the fields. drawBar must run
 * before drawLabels, because the labels are placed from outerRect, which drawBar rebuilds from the
 * view height on each pass. The fill colour comes from the energy type, a numeric sub-type for
 * electricity, and the white theme preference.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.model.EnergyRecord;

public class EnergyBar extends View {
    private float left;
    private float top;
    private float right;
    private float barHeight;
    private float cornerRadiusX, cornerRadiusY;
    private RectF outerRect;
    private RectF innerRect;

    private Paint outlinePaint;
    private Paint fillPaint;
    private int greyColor, barColor;

    private int maxValue;
    private int currentValue;
    private float unitHeight;
    private String priceText = "0 Kč";
    private String valueText = "0 kW";
    private EnergyRecord.EnergyType energyType;
    private TextPaint textPaint;
    private float textMargin;

    private Context context;
    private boolean whiteEnabled = false;

    public EnergyBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Read once from AppPreferences here; it selects grey text and the w_ colour variants
        // instead of white text and the b_ variants.
        this.whiteEnabled = AppPreferences.INSTANCE.getBoolean(this.context.getResources().getString(R.string.enableWhite));
        maxValue = 100;
        currentValue = 0;
        energyType = EnergyRecord.EnergyType.coldWater;


        greyColor = this.context.getResources().getColor(R.color.w_grey);
        cornerRadiusX = Application.dpToPx(5);
        cornerRadiusY = Application.dpToPx(5);
        outlinePaint = new Paint();
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(greyColor);
        outlinePaint.setStrokeWidth(1.5f);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // barColor is still 0 at this point; setmColorByType below applies the real fill colour
        // and needs fillPaint to exist already.
        fillPaint.setColor(barColor);
        fillPaint.setStrokeWidth(1.5f);
        textPaint = new TextPaint();
        textPaint.setColor(this.whiteEnabled?greyColor: this.context.getResources().getColor(R.color.white));
        textPaint.setTextSize(Application.spToPx(14));
        textPaint.setAntiAlias(true);
        // With the default coldWater type the sub-type is ignored and the water colour is chosen.
        setmColorByType(0);
        left = 0;
        top = 0;
        right = Application.dpToPx(40);
        // drawBar overwrites this with getHeight() on every draw.
        barHeight = 350;
        textMargin = Application.dpToPx(10);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is fixed at 40.5 dp, just over the 40 dp bar width set in the constructor.
        int desiredWidth = (int) Application.dpToPx(40.5f);
        int desiredHeight = heightMeasureSpec;

        int width;
        int height;

        // fixed width, height passed through from the parent's spec
        width = desiredWidth;
        height = desiredHeight;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBar(canvas);
        drawLabels(canvas);
    }

    private void drawBar(Canvas canvas) {
        barHeight = getHeight();
        // unitHeight is pixels per unit of value, and the fill top is pushed down by the unfilled
        // units; for example, height 400, max 100 and current 25 give unitHeight 4 and a fill from
        // 300 to 400, the bottom quarter.
        unitHeight = barHeight / maxValue;
        outerRect = new RectF(left, top, right, barHeight);
        innerRect = new RectF(left, top + unitHeight * (maxValue - currentValue), right, barHeight);
        canvas.drawRoundRect(outerRect, cornerRadiusX, cornerRadiusY, outlinePaint);
        // A zero-height fill rect is skipped instead of drawn.
        if(innerRect.bottom!=innerRect.top) {
            canvas.drawRoundRect(innerRect, cornerRadiusX, cornerRadiusY, fillPaint);
        }
    }

    private void drawLabels(Canvas canvas) {
        Rect priceTextRect = new Rect();
        Rect valueTextRect = new Rect();
        textPaint.getTextBounds(priceText, 0, priceText.length(), priceTextRect);
        textPaint.getTextBounds(valueText, 0, valueText.length(), valueTextRect);
        // Both labels are anchored at the bar's horizontal midpoint, each shifted by an amount
        // derived from its text bound height and the text size.
        float xPrice = outerRect.left + (outerRect.right) / 2f;
        float xValue = Application.dpToPx((valueTextRect.height() - textPaint.getTextSize() / 2f) / 2f) + (outerRect.left + (outerRect.right) / 2f);
        xPrice += Application.dpToPx((priceTextRect.height() - textPaint.getTextSize() / 2f) / 2f);
        // After the -90 degree rotation the text runs upward from its anchor. The price anchor
        // therefore sits its own text width plus the margin below the top, so the text ends near
        // the top edge, while the value anchor sits one margin above the bottom.
        float yPrice = outerRect.top + textPaint.measureText(priceText) + textMargin;
        float yValue = outerRect.bottom - textMargin;
        // labels are drawn vertically, rotated around their anchor points
        canvas.save();
        canvas.rotate(-90, xPrice, yPrice);
        canvas.drawText(priceText, xPrice, yPrice, textPaint);
        // Restoring before the second save keeps the value label out of the price label's rotated
        // frame.
        canvas.restore();
        canvas.save();
        canvas.rotate(-90, xValue, yValue);
        canvas.drawText(valueText, xValue, yValue, textPaint);
        canvas.restore();
    }

    private void setmColorByType(int t1t2) {
        // Water and gas each have one colour; any other type is coloured by t1t2, where 1 to 7
        // each pick their own variant and any other number picks the base electricity colour.
        switch (energyType) {
            case coldWater:
                barColor = whiteEnabled? context.getResources().getColor(R.color.w_blue_water): context.getResources().getColor(R.color.b_blue_water);
                break;
            case gas:
                barColor = whiteEnabled? context.getResources().getColor(R.color.w_yellow_gas):context.getResources().getColor(R.color.b_yellow_gas);
                break;
            default:
                switch (t1t2) {
                    case 1:
                        barColor = whiteEnabled? context.getResources().getColor(R.color.w_red_eleT1):  context.getResources().getColor(R.color.b_red_eleT1);
                        break;
                    case 2:
                        barColor = whiteEnabled? context.getResources().getColor(R.color.w_red_eleT2):  context.getResources().getColor(R.color.b_red_eleT2);
                        break;
                    case 3:
                        barColor = whiteEnabled? context.getResources().getColor(R.color.w_red_eleT3):  context.getResources().getColor(R.color.b_red_eleT3);
                        break;
                    case 4:
                        barColor = whiteEnabled? context.getResources().getColor(R.color.w_red_eleT4):  context.getResources().getColor(R.color.b_red_eleT4);
                        break;
                    case 5:
                        barColor = whiteEnabled? context.getResources().getColor(R.color.w_red_eleL1):  context.getResources().getColor(R.color.b_red_eleL1);
                        break;
                    case 6:
                        barColor = whiteEnabled? context.getResources().getColor(R.color.w_red_eleL2):  context.getResources().getColor(R.color.b_red_eleL2);
                        break;
                    case 7:
                        barColor = whiteEnabled? context.getResources().getColor(R.color.w_red_eleL3):  context.getResources().getColor(R.color.b_red_eleL3);
                        break;
                    default:
                        barColor = whiteEnabled? context.getResources().getColor(R.color.w_red_ele):  context.getResources().getColor(R.color.b_red_ele);
                        break;
                }
                break;
        }
        // The chosen colour reaches drawing only through fillPaint, so it is applied here on every
        // path.
        fillPaint.setColor(barColor);
    }


    public void setmMaxValue(int mMaxValue) {
        this.maxValue = mMaxValue;
        // invalidate schedules onDraw, which recomputes unitHeight from the new maximum.
        this.invalidate();
    }

    public void setmCurrentValue(int mCurrentValue) {
        this.currentValue = mCurrentValue;
        this.invalidate();
    }

    /**
     * The sub-type matters only when the type is neither coldWater nor gas.
     */
    public void setEnergyType(EnergyRecord.EnergyType t, int T1T2) {
        this.energyType = t;
        setmColorByType(T1T2);
        this.invalidate();
    }

    public void setmTextPrice(String mTextPrice) {
        this.priceText = mTextPrice;
        this.invalidate();
    }

    public void setmTextValue(String mTextValue) {
        this.valueText = mTextValue;
        this.invalidate();
    }
    public void setIsWhiteEnabled(boolean isEnabled){
        // Stored for the next setEnergyType call, which picks the w_ or b_ fill variant from it.
        this.whiteEnabled = isEnabled;
        this.invalidate();
    }

}
