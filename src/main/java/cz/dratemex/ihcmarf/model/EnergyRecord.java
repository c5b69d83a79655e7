/*
 * Holds one energy meter point: its identification strings, its current and period values in
 * fixed-size arrays, and its history series by hour, day, week, month and year. It is
 * Serializable, so the whole record can be passed along with its arrays and lists.
 */
package cz.dratemex.ihcmarf.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One meter point (or one tariff channel) of an energy meter: its identification from the
 * meter's export file, its current values and its history series.
 */
public class EnergyRecord implements Serializable {

    /**
     * Medium measured. The order matters on the wire: the price file codes electricity 0-3 (one
     * per tariff) and the others ordinal() + 4.
     */
    public enum EnergyType {
        /**
         * The order must stay as it is: gas, at ordinal 3, takes price code 7, and a constant
         * added ahead of it would shift every later code.
         */
        electricity("electricity"),
        coldWater("cold water"),
        hotWater("hot water"),
        gas("gas");

        private final String title;

        EnergyType(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Meter point name, e.g. "T1_EXTERNAL1_PULSES" or "RFTM1_VALUE".
     */
    public String name = "";
    public EnergyType energyType;
    public String meterType;
    public String unit;
    /**
     * These strings start empty rather than null, so they can be compared or joined before any
     * data is read.
     */
    public String address = "", deviceCode = "", channelCode = "", valueFormat = "", extraCode = "";

    public int ratio;
    public String value;
    /**
     * Period points (LH, LD, ...) are hidden.
     */
    public boolean visible = true;
    public boolean historyMissing;

    /**
     * Address of the point's offset; all zero when it has none.
     */
    public byte[] offsetAddress = new byte[4];
    public String offsetName = "";
    public double offsetValue;

    /**
     * 0 current value, 1 day value, ... 8 current price, ...
     */
    public double[] actualData = new double[16];
    /**
     * 0-2 LH, BLH, 2LH; 3-5 LD, BLD, 2LD; 6-8 LW, BLW, 2LW; 9-11 LM, BLM, 2LM; 12-14 LY, BLY, 2LY.
     */
    public double[] periodValues = new double[15];

    public double dayStart, dayCurrent, previousDayStart;
    public double weekStart, weekCurrent, previousWeekStart;
    public double monthStart, monthCurrent, previousMonthStart;
    public double yearStart, yearCurrent, previousYearStart;

    /**
     * One slot per hour of the day, index 0 to 23.
     */
    public float[] hourValues = new float[24], hourPrices = new float[24], adjacentDayHourValues = new float[24];
    /**
     * Grows as values are added, unlike the fixed arrays around it.
     */
    public List<Float> dayValues = new ArrayList<Float>();
    /**
     * weekPrices, monthPrices, yearValues and yearPrices start null, unlike the value arrays
     * beside them, so readers must check for null before using them.
     */
    public float[] weekValues = new float[7], weekPrices;
    public float[] monthValues = new float[12], monthPrices;
    public List<float[]> monthDayValues = new ArrayList<float[]>();
    public List<float[]> monthDayPrices = new ArrayList<float[]>();
    public float[] yearValues, yearPrices;

    public EnergyRecord() {
    }

    @Override
    public String toString() {
        return name;
    }
}
