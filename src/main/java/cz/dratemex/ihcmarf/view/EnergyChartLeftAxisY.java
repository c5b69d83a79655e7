/*
 * Draws the vertical value axis of an energy chart: a line at the view's right edge, the currency
 * symbol at the top and eleven numeric labels. onMeasure sizes the view to the pixel width of
 * longestDayLabel plus padding. setData replaces that label with the text of the largest value and
 * calls requestLayout, so the width follows the data. On every draw, drawAxis takes the first data
 * set, pads its min and max, rounds range and step with niceStep, and places the labels from
 * axisBottom upward. Until setData is called, the built-in twelve-value sample is drawn.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.model.EnergyRecord.EnergyType;
import org.apache.commons.lang3.math.NumberUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Grafické políčko pro zobrazení levé osy Y pro graf spotřeby
 */
public class EnergyChartLeftAxisY extends View {
    /**
     * Šířka grafu
     */
    private float chartWidth;
    /**
     * Výška grafu
     */
    private float chartHeight;

    /**
     * Jeden sloupec
     */
    private float columnWidth;
    /**
     * Jeden řádek
     */
    private float rowHeight;

    /**
     * Maximální hodnota v grafu
     */
    private float maxValue;
    /**
     * Minimální hodnota v grafu
     */
    private float minValue;

    /**
     * Měřítka podle řádu maximální hodnoty
     */
    private float lowerScale;
    private float upperScale;

    /**
     * Celková šířka osy
     */
    private float axisWidth = 0.0f;

    /**
     * Pro uložení pole jmen měsíců
     */
    private static final int[] monthNames = new int[]{
            R.string.january,
            R.string.february,
            R.string.march,
            R.string.april,
            R.string.may,
            R.string.june,
            R.string.july,
            R.string.august,
            R.string.september,
            R.string.october,
            R.string.november,
            R.string.december
    };

    /**
     * Pro uložení a popsání dnů
     */
    private static final int[] weekdayNames = new int[]{
            R.string.monday,
            R.string.tuesday,
            R.string.wednesday,
            R.string.thursday,
            R.string.friday,
            R.string.saturday,
            R.string.sunday
    };

    /**
     * Ukázková data zobrazená před nastavením skutečných hodnot
     */
    private static final float[] sampleValues = new float[]{85.0f, 74.0f, 65.0f, 98.0f, 83.0f, 79.0f, 55.0f, 30.0f,
            91.0f, 82.0f, 50.0f, 99.0f};

    /**
     * Vybrané období
     */
    private int selectedPeriod = 0;

    /**
     * Zda je nastaleý bílý mód
     */
    private boolean whiteMode = false;

    /**
     * Zda jsou hodnoty mezi 0 a 1 vynásobeny stem
     */
    private boolean percentMode = false;

    /**
     * Pro uložení jednotku v jaké jsou měřící hodnoty
     */
    private String currency;

    /**
     * Cache hodnot
     */
    private HashMap<String, float[]> valuesCache = new HashMap<>();

    /**
     * Všechna data jejichž hodnoty budeme zpravovat ve sloupcích
     */
    private List<float[]> dataSets = new ArrayList<>();

    /**
     * Typ měřičů
     */
    private List<EnergyType> meterTypes = new ArrayList<>();

    /**
     * Cache pro všechny typy hodnot
     */
    private SparseArray<List<Float>> listCache = new SparseArray<>();

    /**
     * Formáty popisků hodnot
     */
    private DecimalFormat numberFormat = new DecimalFormat("#.##");
    /**
     * Four decimals because in percent mode the label values are divided back by 100, so 25.5
     * prints as 0.255.
     */
    private DecimalFormat percentFormat = new DecimalFormat("#.####");

    /**
     * Paints pro celkové zobrazení obrazu
     */
    private Paint axisPaint, gridPaint, waterPaint;
    /**
     * Odpovídající TextPaint pro vykreslení textu
     */
    private TextPaint textPaint;

    /**
     * Kontext pro přístup ke zdrojům
     */
    private Context context;

    /**
     * X pozice osy
     */
    private float axisX, canvasWidth;
    /**
     * Y pozice osy
     */
    private float axisTop, axisBottom;

    /**
     * Nejdelší label v teksťáku
     */
    private String longestDayLabel, longestMonthLabel;

    /**
     * V konstruktoru pouze nastavíme základní "suroviny" k vykreslení grafu
     */
    public EnergyChartLeftAxisY(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The white-mode preference picks the colour of every paint below; the colours are fixed
        // here once.
        whiteMode = AppPreferences.INSTANCE.getBoolean(Application.getInstance().getString(R.string.enableWhite));

        axisPaint = new Paint();
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setColor(this.context.getResources().getColor(whiteMode ? R.color.w_grey : R.color.s_grey));
        axisPaint.setAntiAlias(true);
        axisPaint.setStrokeWidth(1.0f);

        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gridPaint.setColor(this.context.getResources().getColor(whiteMode ? R.color.w_grey : R.color.s_grey));
        gridPaint.setStrokeWidth(2.0f);

        waterPaint = new Paint();
        waterPaint.setColor(this.context.getResources().getColor(whiteMode ? R.color.w_blue_water : R.color.b_blue_water));
        waterPaint.setAntiAlias(true);
        waterPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        waterPaint.setStrokeWidth(10.0f);
        // Dash pattern of 4 px drawn, then a 10 px gap, in pixels of the canvas.
        waterPaint.setPathEffect(new DashPathEffect(new float[]{4, 10}, 0));

        textPaint = new TextPaint();
        textPaint.setColor(this.context.getResources().getColor(whiteMode ? R.color.w_grey : R.color.white));
        textPaint.setAntiAlias(true);
        // 12sp is the label size; drawAxis switches to 20sp for the currency and returns to 12sp,
        // so onMeasure always measures labels at this size.
        textPaint.setTextSize(Application.spToPx(12.0f));

        axisX = Application.dpToPx(10.0f);
        canvasWidth = Application.dpToPx(0.0f);
        // axisTop keeps this 10dp value; axisX, canvasWidth and axisBottom are recalculated in
        // every drawAxis call.
        axisTop = Application.dpToPx(10.0f);
        axisBottom = Application.dpToPx(10.0f);

        // Longest by character count, not by pixel width.
        longestDayLabel = longestLabel(weekdayNames);
        longestMonthLabel = longestLabel(monthNames);
        currency = "$";
        currency = AppPreferences.INSTANCE.getString("currency");

        // Sample data and a default meter type, so the axis has values to scale before setData is
        // called.
        dataSets.add(sampleValues);
        meterTypes.add(EnergyType.coldWater);
    }

    /**
     * Za pomocí instance Paints zjistíme šířku
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is 20dp of padding plus the pixel width of longestDayLabel at 12sp; the height
        // stays as measured by super.
        axisWidth = Application.dpToPx(20.0f) + textPaint.measureText(longestDayLabel); // Padding
        Log.e("onMeasure", "" + axisWidth);
        setMeasuredDimension((int) axisWidth, getMeasuredHeight());
    }

    @Override
    protected void onDraw(final Canvas c) {
        drawAxis(c);
    }

    /**
     * Kreslení osy Y vlevo s popisky hodnot
     */
    private void drawAxis(final Canvas c) {

        // The measured width equals axisWidth, so the axis line is drawn at the view's right edge.
        axisX = axisWidth;
        canvasWidth = c.getWidth();
        // Leaves room at the bottom of 10dp plus the pixel width of the longest month name.
        axisBottom = c.getHeight() - (Application.dpToPx(10.0f) + textPaint.measureText(longestMonthLabel));

        c.drawLine(axisX, axisTop, axisX, axisBottom, axisPaint);

        textPaint.setTextSize(Application.spToPx(20.0f));
        float w = textPaint.measureText(currency);
        // The currency is right-aligned 10dp left of the axis, with its baseline one text height
        // below axisTop.
        c.drawText(currency, axisX - w - Application.dpToPx(10.0f), axisTop + textPaint.getTextSize(), textPaint);

        // Holds only the positive entries, or the whole array when none are positive.
        float[] posValues = positiveValues(dataSets.get(0));

        // The maximum comes from all values, but the minimum comes only from positive ones, so
        // zero or negative readings do not pull the lower bound down.
        maxValue = dataSets.get(0).length == 0 ? 0 : NumberUtils.max(dataSets.get(0));
        minValue = posValues.length == 0 ? 0 : NumberUtils.min(posValues);
        lowerScale = (int) Math.pow(10, orderOfMagnitude(maxValue) - 1);
        upperScale = (int) Math.pow(10, orderOfMagnitude(maxValue) - 1);

        // With a single positive value the minimum becomes one roundStep below it, e.g. 45 gives
        // 45 − 10 = 35. An empty data set gives 0.
        if (posValues.length == 0 || posValues.length == 1) {
            if (posValues.length == 1) {
                minValue = maxValue - roundStep(maxValue);
            } else {
                minValue = 0;
            }
        }

        percentMode = false;

        // A minimum strictly between 0 and 1 scales both bounds by 100, e.g. 0.25..0.9 becomes
        // 25..90; the labels divide by 100 again.
        if (minValue > 0 && minValue < 1) {
            maxValue = maxValue * 100;
            minValue = minValue * 100;
            percentMode = true;
        }

        // Padding to add on both ends. For the sample data, max 99 and min 30 give a spread of 69.
        // niceStep(69, false) is 100, 100 / 8 is 12.5, and niceStep(12.5, true) is 10. The bounds
        // become 109 and 20.
        float roundLen = niceStep(niceStep(maxValue - minValue, false) / 8, true);
        if (roundLen > 1) {
            roundLen = (int) roundLen;
        }
        maxValue = maxValue + roundLen;
        minValue = minValue - roundLen;
        // Padding may push the minimum below zero, so it is clamped; labels never start below 0.
        if (minValue < 0) {
            minValue = 0;
        }

        // Sample trace: 109 − 20 = 89 rounds up to 100. 100 / 8 = 12.5 rounds to 10, so the labels
        // read 20, 30, … 120. Values above 1 are truncated to whole numbers.
        float range = niceStep(maxValue - minValue, false);

        float steps = range / 8;

        steps = niceStep(steps, true);
        if (steps > 1) {
            steps = (int) steps;
        }

        chartWidth = canvasWidth - axisX;
        // The text size is still the 20sp currency size here, so this space below axisTop is kept
        // for the currency label.
        chartHeight = (axisBottom - (axisTop + Application.dpToPx(textPaint.getTextSize())));
        columnWidth = chartWidth / (dataSets.get(0).length + 1);
        // A zero range can occur: niceStep(0) returns 0, e.g. when all values are equal. rowHeight
        // is then 0 and every label lands on axisBottom.
        rowHeight = range > 0 ? chartHeight / range : 0;

        textPaint.setTextSize(Application.spToPx(12.0f));
        // Full line height of the 12sp font; adding a third of it moves each baseline down so the
        // text sits around its grid position.
        float h = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;

        /**
         * Vykreslení popisků k částem
         */
        for (int i = 0; i <= 10; i++) {
            String desc;

            if (percentMode) {
                // In percent mode the scaled value is divided back by 100 before it is formatted.
                desc = "" + percentFormat.format(((steps * i + minValue) / 100));
            } else {
                desc = "" + numberFormat.format((steps * i + minValue));
            }

            // Labels are right-aligned 10dp left of the axis. Label i sits steps·i units above
            // axisBottom, so with range 100 and step 10 the label for i = 10 reaches the top of
            // chartHeight.
            c.drawText(desc, axisX - textPaint.measureText(desc) - Application.dpToPx(10.0f), axisBottom - rowHeight * (steps * i) + h / 3, textPaint);
        }
    }

    /**
     * vrátí nejdelší řetězec z listu
     */
    private String longestLabel(int[] data) {

        // Starts empty, so an empty array returns "". A tie keeps the earlier string.
        String longestWord = "";
        for (int word : data) {
            String resWord = context.getResources().getString(word);

            longestWord = (resWord.length() > longestWord.length()) ? resWord : longestWord;
        }

        return longestWord;
    }

    private float orderOfMagnitude(float number) {
        // Gives the count of integer digits, e.g. 350 gives 3. Anything below 10, including
        // negatives, gives 1.
        return number < 10 ? 1 :
                number < 100 ? 2 :
                        number < 1000 ? 3 :
                                number < 10000 ? 4 :
                                        number < 100000 ? 5 :
                                                number < 1000000 ? 6 :
                                                        number < 10000000 ? 7 :
                                                                number < 100000000 ? 8 :
                                                                        number < 1000000000 ? 9 :
                                                                                number > 1000000000 ? 10 : 0;
    }

    /**
     * Vrátí krok podle řádu hodnoty, o který se sníží minimum při jediné hodnotě
     */
    private float roundStep(float maxValue) {
        // The step grows with the size of the value, e.g. 45 gives 10 and 5000 gives 100.
        return maxValue < 10 ? 1 :
                maxValue < 100 ? 10 :
                        maxValue < 1000 ? 10 :
                                maxValue < 10000 ? 100 :
                                        maxValue < 100000 ? 1000 :
                                                maxValue < 1000000 ? 1000 :
                                                        maxValue < 10000000 ? 1000 :
                                                                maxValue < 100000000 ? 10000 :
                                                                        maxValue < 1000000000 ? 100000 :
                                                                                maxValue > 1000000000 ? 10000000 : 0;
    }

    /**
     * Vrátí pole kladných hodnot, pokud nějaké jsou, jinak původní pole
     */
    private float[] positiveValues(float[] vals) {

        // Collects the entries above zero in their original order.
        List<Float> posVals = new ArrayList<>();
        for (float val : vals) {
            if (val > 0) {
                posVals.add(val);
            }
        }

        // If nothing is positive, including an empty input, the same input array is returned
        // unchanged.
        if (posVals.size() > 0) {
            vals = new float[posVals.size()];
            for (int i = 0; i < posVals.size(); i++) {
                vals[i] = posVals.get(i);
            }
        }
        return vals;
    }

    /**
     * Rounds range reasonably.
     */
    private float niceStep(double value, boolean roundAway) {
        // Splits the value into a power of ten and a mantissa f in [1, 10), e.g. 12.5 gives exp 1
        // and f 1.25. For 0 the result works out to 0.
        double exp = Math.floor(Math.log10(value));
        double f = value / Math.pow(10, exp);

        double nf;
        if (roundAway) {
            // Rounds f to the nearest of 1, 2, 5 or 10 using the thresholds 1.5, 3 and 7, so 1.25
            // becomes 1.
            if (f < 1.5) {
                nf = 1;
            } else if (f < 3) {
                nf = 2;
            } else if (f < 7) {
                nf = 5;
            } else {
                nf = 10;
            }
        } else {
            // Rounds f up to the next of 1, 2, 5 or 10, so 6.9 becomes 10 and 89 becomes 100.
            if (f <= 1) {
                nf = 1;
            } else if (f <= 2) {
                nf = 2;
            } else if (f <= 5) {
                nf = 5;
            } else {
                nf = 10;
            }
        }

        return (float) (nf * Math.pow(10, exp));
    }

    /**
     * Pro nastavení datové "roviny" do grafu. Zde nemá význam dělat tolik datových
     * sad jako v řadkovém zobrazení
     */
    public void setData(float[] values, int selectedPeriod) {
        // Keeps only one data set; drawAxis reads just the first entry.
        dataSets.clear();
        dataSets.add(values);

        // The label used for width becomes the text of the largest value, e.g. "123.5"; an empty
        // array gives "0.0". If that text is shorter than the currency string, the longest weekday
        // name is used.
        longestDayLabel = String.valueOf(values.length == 0 ? 0.0f : NumberUtils.max(dataSets.get(0)));

        if (longestDayLabel.length() < currency.length()) {
            longestDayLabel = longestLabel(weekdayNames);
        }

        this.selectedPeriod = selectedPeriod;

        // The width depends on longestDayLabel, so a new measure pass is needed before the redraw.
        requestLayout();
        invalidate();
    }

    /**
     * Nastavíme typ měřiče
     */
    public void setType(EnergyType t) {
        // Replaces the single stored meter type and requests a redraw.
        meterTypes.clear();
        meterTypes.add(t);
        invalidate();
    }

    /**
     * Nastavíme které období simulujeme
     */
    public void setWhatTypeOfPeriodIsSelected(int p) {
        // Stores the period and requests a redraw.
        selectedPeriod = p;
        invalidate();
    }

    /**
     * Nastavíme měnu doprovodnou
     */
    public void setmCurrency(String s) {
        // Only redraws; the view width is not measured again here.
        currency = s;
        invalidate();
    }

    /**
     * Nastavíme zda "bílý" i grafy
     */
    public void setWhiteEnabled(boolean enableOrDisable) {
        // Stores the flag and requests a redraw.
        whiteMode = enableOrDisable;
        invalidate();
    }

}
