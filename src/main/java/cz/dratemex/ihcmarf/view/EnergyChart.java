package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.model.EnergyRecord;
import org.apache.commons.lang3.math.NumberUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Bar chart of energy consumption values.
 */

public class EnergyChart extends View {

    private static final int[] MONTH_LABELS = {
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

    private static final int[] WEEKDAY_LABELS = {
            R.string.monday,
            R.string.tuesday,
            R.string.wednesday,
            R.string.thursday,
            R.string.friday,
            R.string.saturday,
            R.string.sunday
    };

    /** initial data shown until other data is set. */
    private static final float[] SAMPLE_VALUES = new float[]{85, 74, 65, 98, 83, 79, 55, 30, 91, 82, 50, 99};

    private Context context;
    private Paint axisPaint, gridPaint, highlightPaint, barPaint; // paints for axis, grid, fill and bars
    private TextPaint labelPaint;   // Paint for labels and scales

    /** x coordinate of the plot's origin */
    private float originX;
    /** x coordinate of the plot's right end */
    private float plotRight;
    /** y coordinate of the top end of the vertical grid lines */
    private float plotTop;
    /** y coordinate of the x axis */
    private float plotBottom;
    /** longest weekday label, or the text of the maximum value */
    private String sampleLabel;
    /** longest month label */
    private String monthLabel;

    private float columnWidth;
    private float plotHeight, plotWidth;
    /** pixels per value unit */
    private float unitHeight;
    private float maxValue;         //  Holds the max value on our chart
    private float minValue;       //  Holds the minimum value on our chart

    private int periodType = 0;      // Type of data period
    private int energyTier = 0;              // Type of tariff
    private float tickStep;                 // Power of ten matching the maximum's magnitude
    private float tickBase;
    private String currency = "$";                  // Currency symbol
    private int horizontalWidth;            // Width of the enclosing horizontal scroll view
    private boolean whiteEnabled = false;
    private boolean percentMode = false;          // If true, values are multiplied by 100

    private HashMap<String, float[]> dataByKey = new HashMap<>();       // Data arrays by key (unused)

    private List<float[]> dataSets = new ArrayList<>();                     // List of data sources which are displayed in one view
    private List<EnergyRecord.EnergyType> energyTypes = new ArrayList<>();  // List of types of data sources
    /** y coordinates for each energy series scaled into the current plot height */
    private SparseArray<List<Float>> pointsBySeries = new SparseArray<>();
    private DecimalFormat valueFormat = new DecimalFormat("#.#");   // Value format (unused)

    public EnergyChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Check whiteSkin is enabled
        whiteEnabled = AppPreferences.INSTANCE.getBoolean(Application.getInstance().getString(R.string.enableWhite));
        // Create axis paint
        axisPaint = new Paint();
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setColor(this.context.getResources().
                getColor(whiteEnabled ? R.color.w_grey : R.color.s_grey));
        axisPaint.setAntiAlias(true);
        axisPaint.setStrokeWidth(1);

        // Create color scaled line paint
        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(this.context.getResources().
                getColor(whiteEnabled ? R.color.w_grey : R.color.s_grey));
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(0.8f);
        gridPaint.setPathEffect(new DashPathEffect(new float[]{2, 12}, 0));

        // Create fill paint
        highlightPaint = new Paint();
        highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        highlightPaint.setColor(this.context.getResources().
                getColor(whiteEnabled ? R.color.w_grey : R.color.s_grey));
        highlightPaint.setStrokeWidth(2f);

        // Paint and set initial style (blue) for bars
        barPaint = new Paint();
        barPaint.setColor(this.context.getResources().
                getColor(whiteEnabled ? R.color.w_blue_water : R.color.b_blue_water));
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        barPaint.setStrokeWidth(10);
        barPaint.setPathEffect(new DashPathEffect(new float[]{4, 10}, 0));

        // labels paint
        labelPaint = new TextPaint();
        labelPaint.setColor(this.context.getResources().
                getColor(whiteEnabled ? R.color.w_grey : R.color.white));
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(Application.spToPx(12f));

        // Get left padding used for drawing graph
        originX = Application.dpToPx(10);

        // Get right padding used for drawing graph
        plotRight = Application.dpToPx(0);
        plotTop = Application.dpToPx(10);
        plotBottom = Application.dpToPx(10);

        sampleLabel = longestLabel(WEEKDAY_LABELS);
        monthLabel = longestLabel(MONTH_LABELS);
        currency = AppPreferences.INSTANCE.getString("currency");

        // Sample data and a matching type make sure dataSets.get(0) and energyTypes.get(0) exist
        // before setData is called, since measuring and drawing read index 0.
        dataSets.add(SAMPLE_VALUES);
        energyTypes.add(EnergyRecord.EnergyType.coldWater);

        // Starting width until setmHorizontalScrollViewWidth supplies the real one.
        horizontalWidth = (int) Application.dpToPx(20);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width, columnWidth;
        width = (int) (horizontalWidth - Application.dpToPx(10));
        // The view is one column wider than the number of values, at most 13 columns across the
        // available width; e.g. 670 px and 12 values give 51 px columns and width 663, while 31
        // values at 51 px give 1632, wider than the scroll view.
        if (dataSets.get(0).length > 12) {
            columnWidth = width / 13;
        } else {
            columnWidth = width / (dataSets.get(0).length + 1);
        }
        width = (dataSets.get(0).length + 1) * columnWidth;
        setMeasuredDimension(width, getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: drawAxes sets percentMode, minValue, unitHeight and plotBottom, and
        // drawBars reads all of them to place the bars.
        drawAxes(canvas);
        drawBars(canvas);
    }

    private void drawAxes(Canvas canvas) {
        // Get left and right ends of the plot
        originX = 0;  //Origin usually means bottom left on top of the x axis
        plotRight = horizontalWidth - Application.dpToPx(10);
        // Leaves room under the axis for the longest month label, which is drawn rotated upright,
        // plus 10dp.
        plotBottom = canvas.getHeight() - (Application.dpToPx(10) + labelPaint.measureText(monthLabel)); //Origin usually means bottom left on top of the y axis
        plotWidth = plotRight - originX;

        //Get width of column according to number of data
        columnWidth = plotWidth / (dataSets.get(0).length + 1);
        if (dataSets.get(0).length > 12) {
            columnWidth = plotWidth / 13.0f;
        }

        // draw the x axis
        canvas.drawLine(originX, plotBottom, columnWidth * (dataSets.get(0).length + 1), plotBottom, axisPaint);

        float[] positiveBins = positiveValues(dataSets.get(0)); // Only positive values
        maxValue = dataSets.get(0).length > 0 ? NumberUtils.max(dataSets.get(0)) : 0; // Get Maximum
        minValue = positiveBins.length > 0 ? NumberUtils.min(positiveBins) : 0; // Get Minimum
        // Power of ten just under the maximum, e.g. maximum 99 gives 10.
        tickStep = (int) (Math.pow(10, digitCount(maxValue) - 1));
        tickBase = (int) (Math.pow(10, digitCount(maxValue) - 1));
        // positiveValues returns its input when nothing is positive, so length 0 here means the
        // data set is empty; a single positive value gets a lower bound one tick unit below the
        // maximum so the range is not zero.
        if (positiveBins.length == 0 || positiveBins.length == 1) {
            if (positiveBins.length == 1) {
                minValue = maxValue - tickUnitFor(maxValue);
            } else {
                minValue = 0;
            }
        }

        // Percent mode.
        percentMode = false;
        // If the smallest positive value lies strictly between 0 and 1, both bounds are scaled by
        // 100 and drawBars scales every value the same way.
        if (minValue > 0 && minValue < 1) {
            maxValue = maxValue * 100;
            minValue = minValue * 100;
            percentMode = true;
        }

        // Calculate new maximum and minimum
        float ptps = niceNumber(maxValue - minValue, false);
        ptps = niceNumber(ptps / 8, true);
        maxValue = maxValue + ptps;
        minValue = minValue - ptps;
        // The lower bound never drops below zero, so bars always start at or above zero.
        if (minValue < 0) {
            minValue = 0;
        }

        // Calculate scaling of bars for drawing
        float _ptps = niceNumber(maxValue - minValue, false);
        float spacing = niceNumber(_ptps / (8), true);

        // Height of the plot area
        plotHeight = plotBottom - (plotTop + Application.dpToPx(labelPaint.getTextSize()));
        // Pixels per value unit over the rounded range, e.g. plot height 400 over a range of 100
        // gives 4.
        unitHeight = _ptps > 0 ? plotHeight / _ptps : 0;

        // Draw labels and scaling, this value is for calculation of the x axis label size
        labelPaint.setTextSize(Application.spToPx(12f));
        float height = (labelPaint.getFontMetrics().descent - labelPaint.getFontMetrics().ascent);

        // Draw the scales (dashed lines)
        for (int i = 1; i <= 10; i++) {
            Path scaledLike = new Path();
            scaledLike.moveTo(originX, plotBottom - plotHeight / 9 * i);
            scaledLike.lineTo(columnWidth * (dataSets.get(0).length + 1), plotBottom - plotHeight / 9 * i);
            canvas.drawPath(scaledLike, gridPaint);
        }
        // Draw x axis labels according to type of data
        switch (periodType) {
            case 1:
                for (int i = 1; i <= WEEKDAY_LABELS.length; i++) {
                    String label = context.getResources().getString(WEEKDAY_LABELS[i - 1]);
                    canvas.save();
                    // Text is rotated -90 degrees around its anchor; putting the anchor one label
                    // width plus 10dp below the axis makes each label end 10dp under it, while
                    // height / 3 roughly centres it on the grid line.
                    canvas.rotate(-90, (originX + columnWidth * i) + (height / 3), plotBottom + labelPaint.measureText(label) + Application.dpToPx(10));
                    canvas.drawText(label, (originX + columnWidth * i) + (height / 3), plotBottom + labelPaint.measureText(label) + Application.dpToPx(10), labelPaint);
                    canvas.restore();
                    Path scaledLine = new Path();
                    scaledLine.moveTo(originX + columnWidth * i, plotBottom);
                    scaledLine.lineTo(originX + columnWidth * i, plotTop);
                    canvas.drawPath(scaledLine, gridPaint);
                }
                break;
            case 0:
                for (int i = 1; i <= dataSets.get(0).length; i++) {
                    String label = "" + i;
                    float textWidth;
                    // Two-digit day numbers are shifted left by one digit width and single digits
                    // by half, so the number roughly centres on its grid line.
                    if (label.length() > 1) {
                        textWidth = labelPaint.measureText("1");
                    } else {
                        textWidth = labelPaint.measureText("1") / 2;
                    }
                    canvas.drawText(label, (originX + columnWidth * i) - textWidth, (plotBottom + Application.dpToPx(20)), labelPaint);
                    Path scaledLine = new Path();
                    scaledLine.moveTo(originX + columnWidth * i, plotBottom);
                    scaledLine.lineTo(originX + columnWidth * i, plotTop);
                    canvas.drawPath(scaledLine, gridPaint);
                }
                break;
            case 2:
                for (int i = 1; i <= dataSets.get(0).length; i++) {
                    String label = "" + i;
                    float textWidth;
                    if (label.length() > 1) {
                        textWidth = labelPaint.measureText("1");
                    } else {
                        textWidth = labelPaint.measureText("1") / 2;
                    }
                    canvas.drawText(label, (originX + columnWidth * i) - textWidth, (plotBottom + Application.dpToPx(20)), labelPaint);
                    Path scaledLine = new Path();
                    scaledLine.moveTo(originX + columnWidth * i, plotBottom);
                    scaledLine.lineTo(originX + columnWidth * i, plotTop);
                    canvas.drawPath(scaledLine, gridPaint);
                }
                break;
            case 3:
            case 4:
                // Always draws all 12 month labels, whatever the data length.
                for (int i = 1; i <= MONTH_LABELS.length; i++) {
                    String label = context.getResources().getString(MONTH_LABELS[i - 1]);
                    canvas.save();
                    canvas.rotate(-90, (originX + columnWidth * i) + (height / 3), plotBottom + labelPaint.measureText(label) + Application.dpToPx(10));
                    canvas.drawText(label, (originX + columnWidth * i) + (height / 3), plotBottom + labelPaint.measureText(label) + Application.dpToPx(10), labelPaint);
                    canvas.restore();
                    Path scaledLine = new Path();
                    scaledLine.moveTo(originX + columnWidth * i, plotBottom);
                    scaledLine.lineTo(originX + columnWidth * i, plotTop);
                    canvas.drawPath(scaledLine, gridPaint);
                }
                break;
        }
    }

    private void drawBars(Canvas canvas) {

        // Generate y points of the bars
        for (int j = 0; j < dataSets.size(); j++) {
            List<Float> points = new ArrayList<>();
            for (float data : dataSets.get(j)) {
                // Scaled here too because drawAxes multiplied the bounds by 100 in percent mode;
                // without it the bars would sit a hundredfold off the axis.
                if (percentMode) data = data * 100;
                // Values below the lower bound are clamped so no bar reaches below the x axis.
                if (data < minValue) data = minValue;
                // Bar top in pixels measured up from the axis, e.g. plotBottom 500, minValue 20,
                // unitHeight 4 and value 70 give 500 - 50 * 4 = 300.
                points.add(plotBottom - (data - minValue) * unitHeight);
            }
            pointsBySeries.put(j, points);
        }

        // Draw bar
        for (int a = 0; a < pointsBySeries.size(); a++) {
            // Indexed by series position, so energyTypes must hold at least as many entries as
            // dataSets; setData and setEnergyType each keep exactly one.
            switch (energyTypes.get(a)) {
                case gas:
                    barPaint.setColor(this.context.getResources().
                            getColor(whiteEnabled ? R.color.w_yellow_gas : R.color.b_yellow_gas));
                    break;
                // Hot water takes the same tariff-dependent colours as electricity.
                case hotWater:
                case electricity:
                    switch (energyTier) {
                        case 1:
                            barPaint.setColor(this.context.getResources().
                                    getColor(whiteEnabled ? R.color.w_red_eleT1 : R.color.b_red_eleT1));
                            break;
                        case 2:
                            barPaint.setColor(this.context.getResources().
                                    getColor(whiteEnabled ? R.color.w_red_eleT2 : R.color.b_red_eleT2));
                            break;
                        case 3:
                            barPaint.setColor(this.context.getResources().
                                    getColor(whiteEnabled ? R.color.w_red_eleT3 : R.color.b_red_eleT3));
                            break;
                        case 4:
                            barPaint.setColor(this.context.getResources().
                                    getColor(whiteEnabled ? R.color.w_red_eleT4 : R.color.b_red_eleT4));
                            break;
                        case 5:
                            barPaint.setColor(this.context.getResources().
                                    getColor(whiteEnabled ? R.color.w_red_eleL1 : R.color.b_red_eleL1));
                            break;
                        case 6:
                            barPaint.setColor(this.context.getResources().
                                    getColor(whiteEnabled ? R.color.w_red_eleL2 : R.color.b_red_eleL2));
                            break;
                        case 7:
                            barPaint.setColor(this.context.getResources().
                                    getColor(whiteEnabled ? R.color.w_red_eleL3 : R.color.b_red_eleL3));
                            break;
                        default:
                            barPaint.setColor(this.context.getResources().
                                    getColor(whiteEnabled ? R.color.w_red_ele : R.color.b_red_ele));
                            break;
                    }
                    break;
                default:
                    barPaint.setColor(this.context.getResources().
                            getColor(whiteEnabled ? R.color.w_blue_water : R.color.b_blue_water));
                    break;
            }
            // Each further series is shifted 12 px right so bars of several series stand side by
            // side.
            float shiftValue = (a * 12);
            for (int i = 1; i <= dataSets.get(0).length; i++) {
                if (i <= pointsBySeries.get(a).size()) {
                    if (periodType == 0)
                        shiftValue = (a * 12) + (-(columnWidth * i / 2) + (columnWidth * (i - 1) / 2));
                    canvas.drawLine(originX + (columnWidth * i) + shiftValue, plotBottom, originX + (columnWidth * i) + shiftValue, pointsBySeries.get(a).get(i - 1), barPaint);
                }
            }
        }
    }

    /**
     * @param labelFragments string resource ids of the labels
     * @return the longest of the given labels
     */
    private String longestLabel(int[] labelFragments) {
        String output = "";
        for (int longLabel : labelFragments) {
            String tmp = context.getResources().getString(longLabel);
            // Ties keep the earlier label; an empty array gives "".
            tmp = tmp.length() > output.length() ? tmp : output;
            output = tmp;
        }
        return output;
    }

    /**
     * @param max number to consider
     * @return the number of digits found in any number
     */
    private float digitCount(float max) {
        float digits = 0;
        // Number of digits of the integer part, e.g. 99 gives 2 and 5000 gives 4; anything below
        // 10, negatives included, gives 1.
        if (max < 10) {
            digits = 1f;
        } else if (max < 100) {
            digits = 2f;
        } else if (max < 1000) {
            digits = 3f;
        } else if (max < 10000) {
            digits = 4f;
        } else if (max < 100000) {
            digits = 5f;
        } else if (max < 1000000) {
            digits = 6f;
        } else if (max < 10000000) {
            digits = 7f;
        } else if (max < 100000000) {
            digits = 8f;
        } else if (max < 1000000000) {
            digits = 9f;
        } else if (max > 1000000000) {
            digits = 10f;
        }
        return digits;
    }

    /**
     * @param max number to consider
     * @return the tick unit used for the given maximum
     */
    private float tickUnitFor(float max) {
        float interval = 0;
        // Step below the maximum used for a lone positive value, e.g. 99 gives 10 and 5000 gives
        // 100.
        if (max < 10) {
            interval = 1f;
        } else if (max < 100) {
            interval = 10f;
        } else if (max < 1000) {
            interval = 10f;
        } else if (max < 10000) {
            interval = 100f;
        } else if (max < 100000) {
            interval = 1000f;
        } else if (max < 1000000) {
            interval = 1000f;
        } else if (max < 10000000) {
            interval = 1000f;
        } else if (max < 100000000) {
            interval = 10000f;
        } else if (max < 1000000000) {
            interval = 100000f;
        } else if (max > 1000000000) {
            interval = 10000000f;
        }
        return interval;
    }

    /**
     * @param values values to filter
     * @return all positive values, or the given array if there are none
     */
    private float[] positiveValues(float[] values) {
        List<Float> temp = new ArrayList<>();
        float[] posValues = values;
        for (float value : values) {
            if (value > 0) {
                temp.add(value);
            }
        }
        if (temp.size() > 0) {
            posValues = new float[temp.size()];
            for (int i = 0; i < temp.size(); i++) {
                posValues[i] = temp.get(i);
            }
        }
        return posValues;
    }

    /**
     * Rounds the value to a "nice" number (1, 2, 5 or 10 times a power of ten);
     * to the nearest one if grab is true, otherwise up.
     */
    private float niceNumber(double value, boolean grab) {
        // Expects a positive value; zero or a negative value leaves no finite exponent for the
        // split into mantissa and power of ten.
        double exp = Math.floor(Math.log10(value));
        double manv = value / Math.pow(10, exp);
        double manva;
        if (grab) {
            // Nearest mode, e.g. 12.5 gives mantissa 1.25 and so 10, while 35 gives 3.5 and so 50.
            if (manv < 1.5) {
                manva = 1;
            } else if (manv < 3) {
                manva = 2;
            } else if (manv < 7) {
                manva = 5;
            } else {
                manva = 10;
            }
        } else {
            // Round-up mode, e.g. 69 gives mantissa 6.9 and so 100, while 20 stays 20.
            if (manv <= 1) {
                manva = 1;
            } else if (manv <= 2) {
                manva = 2;
            } else if (manv <= 5) {
                manva = 5;
            } else {
                manva = 10;
            }
        }
        return (float) (manva * Math.pow(10, exp));
    }

    public void setData(float[] data, int periodType) {
        dataSets.clear();
        dataSets.add(data);
        sampleLabel = data.length > 0 ? String.valueOf(NumberUtils.max(dataSets.get(0))) : "";
        // Falls back to the longest weekday name when the maximum's text is shorter than the
        // currency symbol.
        if (sampleLabel.length() < currency.length()) {
            sampleLabel = longestLabel(WEEKDAY_LABELS);
        }
        this.periodType = periodType;
        requestLayout();
        invalidate();
    }

    public void setEnergyType(EnergyRecord.EnergyType type, int tariff) {
        energyTypes.clear();
        energyTypes.add(type);
        energyTier = tariff;
        invalidate();
    }

    public void setWhatTypeOfPeriodIsSelected(int period) {
        periodType = period;
        invalidate();
    }

    public void setmCurrency(String money) {
        currency = money;
        invalidate();
    }

    /**
     * Move between whiteSkin and blackDarkSkin.
     *
     * @param enabled true if whiteSkin is enabled
     */
    public void setWhiteEnabled(boolean enabled) {
        whiteEnabled = enabled;
        invalidate();
    }

    /**
     * Changes horizontal width of view.
     *
     * @param sizeInPixels new width in pixels
     */
    public void setmHorizontalScrollViewWidth(int sizeInPixels) {
        // The measured width is derived from this value in onMeasure, so a new layout pass is
        // requested rather than just a redraw.
        horizontalWidth = sizeInPixels;
        requestLayout();
    }
}
